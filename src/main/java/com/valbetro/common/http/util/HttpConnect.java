package com.valbetro.common.http.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * http 전송을 위한 클래스.
 * 
 */
public class HttpConnect
{
    /**
     * HttpMethod
     *
     */
    public enum HttpMethod
    {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD,
        OPTIONS,
        TRACE;

        /**
         * value를 HttpMethod 값으로 치환
         * @param value
         * @return
         */
        public static HttpMethod toHttpMethod(String value)
        {
            try
            {
                // Upper-casing lets "post" map to POST. A null value throws inside the try, as
                // does an unknown name, and both come back as null.
                return valueOf(value.toUpperCase());
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    /**
     * HttpURLConnection 객체
     */
    private HttpURLConnection connection;

    /**
     * 이번 요청에서 사용한 HttpParam 객체
     */
    private HttpParam param;

    /**
     * http response code
     */
    private int responseCode;

    /**
     * http response message
     */
    private String responseMessage;

    /**
     * response message body
     */
    private String contents;

    /**
     * response message file
     */
    private byte[] byteFile;

    /**
     * 스트림
     */
    private InputStream inputStream;


    /**
     * charset
     */
    private String charset = "utf-8";

    /**
     * 생성자
     * @param con HttpURLConnection 객체
     * @throws Exception
     */
    public HttpConnect(HttpURLConnection con) throws Exception
    {
        this(con, null);
    }

    /**
     * 생성자
     * @param con HttpURLConnection 객체
     * @param param HttpParam 객체
     */
    public HttpConnect(HttpURLConnection con, HttpParam param)
    {
        this.connection = con;
        this.param = param;
    }

    /**
     * 생성자
     * @param method httpMethod
     * @param urlStr http url 주소
     * @throws Exception
     */
    public HttpConnect(HttpMethod method, String urlStr) throws Exception
    {
        this(method, urlStr, null);
    }

    /**
     * 생성자
     * @param method httpMethod
     * @param urlStr http url 주소
     * @param param HttpParam 객체
     * @throws Exception
     */
    public HttpConnect(HttpMethod method, String urlStr, HttpParam param) throws Exception
    {
        // Parameters marked as query string are appended to the URL for every method; the body
        // writers leave them out.
        if (param != null)
        {
            // getQueryString() always encodes with utf-8, whatever charset the connection uses
            // later.
            String qs = param.getQueryString();
            if (qs != null && qs.length() > 0)
            {
                if (urlStr.indexOf("?") > 0)
                {
                    qs = new StringBuilder("&").append(qs).toString();
                }
                else
                {
                    qs = new StringBuilder("?").append(qs).toString();
                }
                urlStr = new StringBuilder(urlStr).append(qs).toString();
            }
        }

        this.connection = getHttpURLConnection(method, urlStr);
        this.param = param;
    }

    /**
     * HttpURLConnection 생성
     * @param method
     * @param urlStr
     * @return
     * @throws Exception
     */
    public static HttpURLConnection getHttpURLConnection(HttpMethod method, String urlStr) throws Exception
    {
        URL url = new URL(urlStr);

        HttpURLConnection con = null;
        if (urlStr.toLowerCase().startsWith("https://"))
        {
            con = (HttpsURLConnection)url.openConnection();
        }
        else
        {
            con = (HttpURLConnection)url.openConnection();
        }

        con.setRequestMethod(method.toString());
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setAllowUserInteraction(true);

        return con;
    }

    /**
     * 연결
     * @throws IOException
     */
    public void connect() throws IOException
    {
        connect(null);
    }

    /**
     * 연결
     * @throws IOException
     */
    public void connect(InputStream is) throws IOException
    {
        OutputStream dos = null;
        try
        {
            String charset = null;
            {
                String contentTypeKey = "Content-Type";
                // A Content-Type set by the caller is kept, and its charset drives the body
                // encoding. E.g. "text/plain; charset=euc-kr; x=1" yields "euc-kr". Without one, a
                // form-urlencoded type with this.charset is set.
                String ct = connection.getRequestProperty(contentTypeKey);
                if (ct == null)
                {
                    ct = new StringBuilder("application/x-www-form-urlencoded; charset=").append(this.charset).toString();
                    connection.setRequestProperty(contentTypeKey, ct);
                }
                else
                {
                    String key = "charset=";
                    int n = ct.indexOf(key);
                    // The second test requires at least one character after "charset=".
                    if (n >= 0 && n + key.length() < ct.length())
                    {
                        n += key.length();
                        int m = ct.indexOf(";", n);
                        if (m == -1)
                        {
                            charset = ct.substring(n).trim();
                        }
                        else
                        {
                            charset = ct.substring(n, m).trim();
                        }
                    }
                }

                // A charset found in the header replaces this.charset, so getContents later
                // decodes the response with it too.
                if (charset == null || charset.length() == 0) charset = this.charset;
                else this.charset = charset;
            }

            if (param != null)
            {
                // Param properties are added with addRequestProperty, so a Content-Type given
                // there is added next to the one set above.
                param.setConnectionRequestProperty(connection);
            }

            // getRequestMethod returns the name set in getHttpURLConnection. Only POST and PUT
            // open the output stream and send a body.
            HttpMethod method = HttpMethod.valueOf(connection.getRequestMethod());
            if (method == HttpMethod.POST || method == HttpMethod.PUT)
            {
                dos = connection.getOutputStream();

                if (param != null)
                {
                    if (param.getParameterCount() > 0)
                    {
                        // Form parameters go first; the bytes of is are then appended raw to the
                        // same body.
                        param.writeParameterOutputStream(dos, charset);
                    }
                }

                if (is != null)
                {
                    byte[] b = new byte[2048];
                    int len = 0;
                    while ((len = is.read(b)) != -1)
                    {
                        dos.write(b, 0, len);
                    }
                }
            }
            // Headers and body must be written before this point. getOutputStream has already
            // connected for POST/PUT, and connect() on a connected HttpURLConnection does nothing.
            connection.connect();

            this.responseCode = connection.getResponseCode();
            this.responseMessage = connection.getResponseMessage();

            // getInputStream throws IOException for error statuses such as 404 or 500, so code and
            // message are stored first and stay readable after the throw.
            this.inputStream = connection.getInputStream();
        }
        finally
        {
            // Exceptions from close are swallowed so they cannot replace an exception thrown in
            // the try block.
            try
            {
                if (dos != null)
                {
                    dos.close();
                    dos = null;
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * 연결만 생성 <br>
     * 별도로 Disconnect 할 것
     * @throws IOException
     */
    public void connectOnly() throws IOException
    {
        // Sends no Content-Type, param properties or body from this class. The caller must
        // disconnect the connection itself.
        connection.connect();

        this.responseCode = connection.getResponseCode();
        this.responseMessage = connection.getResponseMessage();

        this.inputStream = connection.getInputStream();
    }
 
    /**
     * 파일 업로드를 위한 연결. <br>
     * parameter에 file들을 null이 아닌 값으로 넣어서 사용할 경우 사용.
     * @throws IOException
     */
    public void multipartConnect() throws IOException
    {
        multipartConnect(null);
    }

    /**
     * 파일 업로드를 위한 연결. <br>
     * InputStream으로 업로드 / parameter에 file들을 null이 아닌 값으로 넣어서 사용할 경우 사용.
     * @throws IOException
     */
    public void multipartConnect(InputStream is) throws IOException
    {
        BufferedOutputStream bos = null;
        try
        {
            //세퍼레이터 정의
            String boundary = "--12121212mmvvaa";

            //헤더 셋팅
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Uses the current this.charset: utf-8 unless an earlier connect() took another from
            // the Content-Type.
            connection.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(boundary).append(";charset=").append(charset).toString());

            if (param != null)
            {
                param.setConnectionRequestProperty(connection);
            }
            
            HttpMethod method = HttpMethod.valueOf(connection.getRequestMethod());
            if (method == HttpMethod.POST || method == HttpMethod.PUT)
            {
                bos = new BufferedOutputStream(connection.getOutputStream());
                if (param != null)
                {
                    param.writeParameterMultipartOutputStream(bos, charset, boundary);
                }

                if (is != null)
                {
                    byte[] b = new byte[2048];
                    int len = 0;
                    while ((len = is.read(b)) != -1)
                    {
                        bos.write(b, 0, len);
                    }
                }
            }
            connection.connect();

            this.responseCode = connection.getResponseCode();
            this.responseMessage = connection.getResponseMessage();

            this.inputStream = connection.getInputStream();
        }
        finally
        {
            try
            {
                if (bos != null)
                {
                    bos.close();
                    bos = null;
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * HttpURLConnection 객체 얻기
     * @return
     */
    public HttpURLConnection getConnection()
    {
        return connection;
    }

    /**
     * ResponseCode 값 얻기
     * @return
     */
    public int getResponseCode()
    {
        return responseCode;
    }

    /**
     * ResponseMessage 값 얻기
     * @return
     */
    public String getResponseMessage()
    {
        return responseMessage;
    }

    /**
     * ResponseCode가 200인지 확인
     * @return
     */
    public boolean isOk()
    {
        // Only 200 counts; other 2xx codes such as 201 or 204 return false.
        if (responseCode == HttpURLConnection.HTTP_OK) return true;
        return false;
    }

    /**
     * HttpURLConnection의 inputStream 값을 얻어옴.
     * @return
     */
    public InputStream getResponseInputStream()
    {
        return inputStream;
    }

    /**
     * connection의 inputStream을 읽어서 파일 정보를 생성
     * @throws Exception
     */
    private void readStream() throws Exception
    {
        // After one full read, inputStream is set to null, so later calls return at once and
        // byteFile keeps the first result.
        if (inputStream == null) return;

        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] b = new byte[1024];
        int len = 0;
        while ((len = bis.read(b)) != -1)
        {
            baos.write(b, 0, len);
        }

        this.byteFile = baos.toByteArray();

        try
        {
            inputStream.close();
            inputStream = null;
        }
        catch (Exception e) {}

        try
        {
            connection.disconnect();
            // The connection is released and set to null, so getConnection() returns null after
            // the body has been read.
            connection = null;
        }
        catch (Exception e) {}
    }

    /**
     * 서버에서 받은 문자열 데이터를 반환
     * @return response된 문자열 데이터
     */
    public String getContents() throws Exception
    {
        readStream();

        // The decoded text is cached. An empty or unread body leaves contents null, and every call
        // then tries again.
        if (contents == null)
        {
            byte[] b = getByteFile();
            if (b != null && b.length > 0)
            {
                this.contents = new String(b, charset);
            }
        }

        return contents;
    }

    /**
     * 서버에서 받은 스트림 데이터를 반환
     * @return response된 파일 데이터
     */
    public byte[] getByteFile() throws Exception
    {
        readStream();

        return byteFile;
    }
}
