package com.valbetro.common.http.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http 전송을 위한 패러미터 클래스.
 * 
 */
public class HttpParam
{
    /**
     * http 전송 패러미터 (키/값)
     */
    private Map<String, Object> param = new HashMap<>();

    /**
     * queryString 으로 붙일 패러미터.
     */
    private Map<String, Boolean> queryStringParam = new HashMap<>();

    /**
     * 파일 패러미터
     */
    private List<FileItem> fileList = new ArrayList<>();

    /**
     * connection 패러미터
     */
    private Map<String, String> connectionProperty = new HashMap<>();

    /**
     * 쿠키 값
     */
    private String cookie;

    /**
     * HttpParam에 설정된 패러미터 값 개수를 반환
     * @return
     */
    public int getParameterCount()
    {
        // Counts keys, both query-string and body ones. Files added with setFile are not counted.
        return this.param.size();
    }

    /**
     * http call from 패러미터 개별 삽입
     * @param key 패러미터 변수
     * @param value 패러미터 값
     * @param isQueryString 쿼리스트링으로 설정여부
     * @return
     */
    public HttpParam set(String key, String value, boolean isQueryString)
    {
        // A repeated key accumulates values. The first is stored as a String; the second turns it
        // into a List of both; later ones are appended. E.g. set("a","1") then set("a","2") stores
        // a=[1, 2].
        if (this.param.containsKey(key))
        {
            Object obj = this.param.get(key);
            if (obj instanceof List)
            {
                ((List)obj).add(value);
            }
            else if (obj.getClass().isArray())
            {
                List<String> list = new ArrayList<>();
                for (Object arr : (Object[])obj)
                {
                    list.add(arr.toString());
                }
                this.param.put(key, list);
            }
            else
            {
                List<String> list = new ArrayList<>();
                list.add((String)obj);
                list.add(value);
                this.param.put(key, list);
            }
        }
        else
        {
            this.param.put(key, value);
        }

        // The query flag is per key, so all values of that key go to the query string. It is never
        // cleared, not even by remove.
        if (isQueryString) this.queryStringParam.put(key, true);

        return this;
    }


    /**
     * http call from 패러미터 개별 삽입
     * @param key 패러미터 변수
     * @param value 패러미터 값
     * @param isQueryString 쿼리스트링으로 설정여부
     * @return
     */
    public HttpParam set(String key, Object value, boolean isQueryString)
    {
        // Null values are skipped. Arrays and Lists are expanded so each element becomes a
        // separate value under the same key. Anything else is stored via String.valueOf.
        if (value == null) return this;
        if (value.getClass().isArray())
        {
            // Array.get boxes the elements, so primitive arrays such as int[] expand like Object[].
            Object[] values = new Object[Array.getLength(value)];
            for (int i = 0; i < values.length; i++) values[i] = Array.get(value, i);
            return set(key, values, isQueryString);
        }
        else if (value instanceof List)
        {
            return set(key, (List)value, isQueryString);
        }
        else
        {
            return set(key, String.valueOf(value), isQueryString);
        }
    }

    /**
     * http call from 패러미터 개별 삽입
     * @param key 패러미터 변수
     * @param value 패러미터 값
     * @param isQueryString 쿼리스트링으로 설정여부
     * @return
     */
    public HttpParam set(String key, Object[] value, boolean isQueryString)
    {
        for (Object v : value)
        {
            set(key, v, isQueryString);
        }
        return this;
    }

    /**
     * http call from 패러미터 개별 삽입
     * @param key 패러미터 변수
     * @param value 패러미터 값
     * @param isQueryString 쿼리스트링으로 설정여부
     * @return
     */
    public HttpParam set(String key, List<Object> value, boolean isQueryString)
    {
        for (Object v : value)
        {
            set(key, v, isQueryString);
        }
        return this;
    }

    /**
     * http call from 패러미터 개별 삽입
     * @param key 패러미터 변수명
     * @param value 패러미터 값
     * @return
     */
    public HttpParam set(String key, Object value)
    {
        return set(key, value, false);
    }

    /**
     * http call from 패러미터 리스트로 삽입
     * @param map 패러미터 전체 값
     * @param isQueryString 쿼리스트링으로 설정여부
     * @return
     */
    public HttpParam set(Map<String, Object> map, boolean isQueryString)
    {
        if (map == null) return this;

        for (String key : map.keySet())
        {
            set(key, map.get(key), isQueryString);
        }

        return this;
    }

    /**
     * http call from 패러미터 지우기
     * @return
     */
    public HttpParam remove(String key)
    {
        // Only the values are dropped; a query-string flag on the key stays.
        this.param.remove(key);

        return this;
    }

    /**
     * 파일 업로드용 파일 담기
     * @param key 변수명
     * @param filename 파일명
     * @param is InputStream
     * @return
     */
    public HttpParam setFile(String key, String filename, InputStream is)
    {
        this.fileList.add(new FileItem(key, filename, is));

        return this;
    }

    /**
     * 파일 업로드용 파일 담기
     * @param key 변수명
     * @param filename 파일명
     * @param data 바이트 파일데이터 
     * @return
     */
    public HttpParam setFile(String key, String filename, byte[] data)
    {
        this.fileList.add(new FileItem(key, filename, data));

        return this;
    }

    /**
     * 파일 업로드용 파일 담기
     * @param key 변수명
     * @param file 업로드 파일
     * @return
     * @throws FileNotFoundException 
     */
    public HttpParam setFile(String key, File file) throws FileNotFoundException
    {
        this.fileList.add(new FileItem(key, file.getName(), file));

        return this;
    }

    /**
     * http call from 패러미터를 queryString 형식으로 출력
     * @return
     */
    public String getQueryString() throws UnsupportedEncodingException
    {
        return getQueryString("utf-8");
    }

    /**
     * http call from 패러미터를 queryString 형식으로 출력
     * @param charset 인코딩 설정
     * @return
     */
    public String getQueryString(String charset) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        for (String key : param.keySet())
        {
            // Only keys flagged as query string are written, in HashMap order, so pair order is
            // not fixed. Values are URL-encoded and keys are not. E.g. q="a b" gives "q=a+b".
            if (queryStringParam.containsKey(key) == false) continue;

            if (sb.length() > 0) sb.append("&");
            Object obj = param.get(key);
            if (obj == null) continue;
            if (obj instanceof List)
            {
                @SuppressWarnings("unchecked")
                List<String> list = (List<String>)obj;
                for (int i = 0; i < list.size(); i++)
                {
                    if (i > 0) sb.append("&");
                    sb.append(key).append("=").append(URLEncoder.encode(list.get(i), charset));
                }
            }
            else
            {
                sb.append(key).append("=").append(URLEncoder.encode((String)obj, charset));
            }
        }

        return sb.toString();
    }

    /**
     * http call from 패러미터를 Content 형식으로 출력
     * @return
     */
    public String getParameterString() throws UnsupportedEncodingException
    {
        return getParameterString("utf-8");
    }

    /**
     * http call from 패러미터를 Content 형식으로 출력
     * @param charset 인코딩 설정
     * @return
     */
    public String getParameterString(String charset) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        for (String key : param.keySet())
        {
            // Complement of getQueryString: only keys without the query flag are written.
            if (queryStringParam.containsKey(key)) continue;

            if (sb.length() > 0) sb.append("&");

            Object obj = param.get(key);

            if (obj == null) continue;
            if (obj instanceof List)
            {
                @SuppressWarnings("unchecked")
                List<String> list = (List<String>)obj;
                for (int i = 0; i < list.size(); i++)
                {
                    if (i > 0) sb.append("&");

                    sb.append(key).append("=").append(URLEncoder.encode(list.get(i), charset));
                }
            }
            else
            {
                sb.append(key).append("=").append(URLEncoder.encode((String)obj, charset));
            }
        }

        return sb.toString();
    }

    /**
     * 지정된 outputStream 객체에 http call from 패러미터를 Content 형식으로 출력
     * @param os
     * @param charset
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public void writeParameterOutputStream(OutputStream os, String charset) throws UnsupportedEncodingException, IOException
    {
        // Set once a pair has been written, so '&' goes only between pairs.
        boolean b = false;

        byte[] np = "&".getBytes();
        byte[] eq = "=".getBytes();

        for (String key : param.keySet())
        {
            if (queryStringParam.containsKey(key)) continue;

            if (b) os.write(np);
            Object obj = param.get(key);
            if (obj == null) continue;
            if (obj instanceof List)
            {
                @SuppressWarnings("unchecked")
                List<String> list = (List<String>)obj;
                for (int i = 0; i < list.size(); i++)
                {
                    if (i > 0) os.write(np);
                    // Keys are written with the platform default charset. Values are encoded with
                    // the given charset, and URLEncoder output is ASCII.
                    os.write(key.getBytes());
                    os.write(eq);
                    os.write(URLEncoder.encode(list.get(i), charset).getBytes());
                }
            }
            else if (obj.getClass().isArray())
            {
                Object[] array = (Object[])obj;
                for (int i = 0; i < array.length; i++)
                {
                    if (i > 0) os.write(np);
                    os.write(key.getBytes());
                    os.write(eq);
                    os.write(URLEncoder.encode(array[i].toString(), charset).getBytes());
                }
            }
            else
            {
                os.write(key.getBytes());
                os.write(eq);
                os.write(URLEncoder.encode(String.valueOf(obj), charset).getBytes());
            }

            b = true;
        }
    }

    /**
     * 지정된 outputStream 객체에 http call from 패러미터를 Multipart 형식으로 출력 
     * @param os
     * @param charset
     * @param boundary 세퍼레이터 값
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public void writeParameterMultipartOutputStream(OutputStream os, String charset, String boundary) throws IOException
    {
        // With no form parameters and no files, nothing is written.
        if (getParameterCount() == 0 && fileList.isEmpty()) return;

        byte[] twoDashByte = "--".getBytes();
        byte[] newLineByte = "\r\n".getBytes();
        byte[] boundaryByte = boundary.getBytes();
        byte[] quotationByte = "\"".getBytes();
        byte[] filenameByte = "; filename=".getBytes();
        byte[] dispositionByte = "Content-Disposition: form-data; name=".getBytes();

        {
            //form에서 입력한 값들을 multipart에 담음(파일 제외)
            for (String key : param.keySet())
            {
                if (queryStringParam.containsKey(key)) continue;

                Object obj = param.get(key);
                if (obj == null) continue;

                // Each list value becomes its own part with the same name. Part layout is
                // "--boundary", CRLF, the disposition line, a blank line, the value, then CRLF.
                if (obj instanceof List)
                {
                    @SuppressWarnings("unchecked")
                    List<String> list = (List<String>)obj;
                    for (int i = 0; i < list.size(); i++)
                    {
                        os.write(twoDashByte);
                        os.write(boundaryByte);
                        os.write(newLineByte);

                        os.write(dispositionByte);
                        os.write(quotationByte);
                        os.write(key.getBytes());
                        os.write(quotationByte);
                        os.write(newLineByte);
                        os.write(newLineByte);
                        os.write(list.get(i).getBytes(charset));
                        os.write(newLineByte);
                    }
                }
                else
                {
                    os.write(twoDashByte);
                    os.write(boundaryByte);
                    os.write(newLineByte);

                    os.write(dispositionByte);
                    os.write(quotationByte);
                    os.write(key.getBytes());
                    os.write(quotationByte);
                    os.write(newLineByte);
                    os.write(newLineByte);
                    os.write(param.get(key).toString().getBytes(charset));
                    os.write(newLineByte);
                }
            }
        }

        {
            //파일을 담음
            for (FileItem fi : this.fileList)
            {
                os.write(twoDashByte);
                os.write(boundaryByte);
                os.write(newLineByte);

                os.write(dispositionByte);
                os.write(quotationByte);
                os.write(fi.getKey().getBytes());
                os.write(quotationByte);
                os.write(filenameByte);
                os.write(quotationByte);
                os.write(fi.getFilename().getBytes());
                os.write(quotationByte);
                os.write(newLineByte);
                os.write(newLineByte);

                InputStream is = null;
                try
                {
                    is = fi.getInputStream();

                    byte[] b = new byte[2048];
                    int len = 0;
                    while ((len = is.read(b)) != -1)
                    {
                        os.write(b, 0, len);
                    }
                }
                finally
                {
                    // Each file stream is closed after it is copied, so a FileItem's data can be
                    // sent only once.
                    if (is != null) is.close();
                }
                os.write(newLineByte);

                // Flushed after each file so its bytes are pushed through any buffering wrapper,
                // such as the BufferedOutputStream in multipartConnect.
                os.flush();
            }
        }

        // 마지막 part 뒤에 한 번만 닫는 구분자를 씀
        os.write(twoDashByte);
        os.write(boundaryByte);
        os.write(twoDashByte);
        os.write(newLineByte);
        os.flush();
    }

    /**
     * HttpUrlConnection 에 요청속성 키/값을 추가
     * @param key
     * @param value
     */
    public void addConnectionRequestProperty(String key, String value)
    {
        this.connectionProperty.put(key, value);
    }

    /**
     * 생선된 HttpUrlConnection 에 요청속성 키/값을 설정 
     * @param con
     */
    public void setConnectionRequestProperty(HttpURLConnection con)
    {
        for (String key : connectionProperty.keySet())
        {
            // addRequestProperty appends, so a key also set elsewhere on the connection ends up
            // with both values.
            con.addRequestProperty(key, connectionProperty.get(key));
        }

        if (cookie != null)
        {
            // HTTP header names are case-insensitive, so lowercase "cookie" is the Cookie header.
            con.addRequestProperty("cookie", cookie);
        }
    }

    /**
     * 쿠키 설정<br>
     * 기존 쿠키값 초기화
     * @param cookie
     */
    public void setCookie(String cookie)
    {
        this.cookie = cookie;
    }

    /**
     * 쿠키 설정<br>
     * 기존 쿠키값을 유지
     * @param cookie
     */
    public void addCookie(String cookie)
    {
        // The first cookie is taken as is; later ones are joined with ", ".
        if (this.cookie == null) this.cookie = cookie;
        else this.cookie = new StringBuilder(this.cookie).append(", ").append(cookie).toString();
    }
}
