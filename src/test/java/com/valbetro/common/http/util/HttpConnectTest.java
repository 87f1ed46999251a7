/*
 * Checks HttpConnect and HttpParam against an in-process HttpServer started once for the whole
 * class on a free loopback port. The handler echoes the request so that every test can read back
 * what was actually sent. It returns the body behind a fixed prefix after a short delay, echoes
 * the method, raw query and chosen request headers as X- response headers, and takes the status
 * from the path. The tests cover form encoding for GET and POST, multipart bodies, error statuses
 * and method-name parsing.
 */
package com.valbetro.common.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpConnect / HttpParam against a small echo server: the request body comes back as the
 * response body, and the method, query, cookie, X-Test and Content-Type come back as headers.
 * A path such as /404 answers with that status.
 */
public class HttpConnectTest
{
    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void start() throws IOException
    {
        // Port 0 lets the system choose a free port, and url is built from the bound address
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
            // String.valueOf turns a missing query or header into the text null, so the tests can
            // tell absence from an empty value.
            ex.getResponseHeaders().add("X-Query", String.valueOf(ex.getRequestURI().getRawQuery()));
            for (String h : new String[] {"Cookie", "X-Test", "Content-Type"})
            {
                ex.getResponseHeaders().add("X-Echo-" + h, String.valueOf(ex.getRequestHeaders().getFirst(h)));
            }
            // A path such as /404 becomes status 404, and the bare root gives 200. A length of 0
            // makes the response chunked, so the client cannot learn the body size up front.
            ex.sendResponseHeaders(path.length() > 1 ? Integer.parseInt(path.substring(1)) : 200, 0);
            OutputStream os = ex.getResponseBody();
            // Flushing sends the headers first, and the sleep then delays the body, so a client
            // that stops at the first available bytes would miss it.
            os.flush();
            try
            {
                // the body arrives after the headers, as it often does on a real network
                Thread.sleep(30);
            }
            catch (InterruptedException e) {}
            os.write("echo:".getBytes(StandardCharsets.UTF_8));
            os.write(body);
            os.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop()
    {
        server.stop(0);
    }

    private static String header(HttpConnect hc, String name)
    {
        // Reads a response header straight from the connection object HttpConnect exposes.
        return hc.getConnection().getHeaderField(name);
    }

    @Test
    public void formRequestGetAndPost() throws Exception
    {
        HttpParam get = new HttpParam();
        // With true the value is expected in the query string. The POST below relies on this: q=2
        // set this way goes to the query while the other fields go to the body.
        get.set("q", "a b", true);
        get.set("a", new String[] {"1", "2"}, true);
        // A null value is expected to be left out and an array to give one pair per element, so
        // the query holds exactly three pairs.
        get.set("skip", (Object)null, true);
        get.addCookie("s=1");
        get.addCookie("t=2");
        get.addConnectionRequestProperty("X-Test", "yes");
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.GET, url + "/", get);
        hc.connect();
        assertEquals(200, hc.getResponseCode());
        assertTrue(hc.isOk());
        List<String> query = Arrays.asList(header(hc, "X-Query").split("&"));
        assertEquals(3, query.size());
        // Only the set of pairs is checked, not their order. The space is expected encoded as +.
        assertTrue(query.containsAll(Arrays.asList("q=a+b", "a=1", "a=2")));
        // Two cookies are expected to be joined into a single Cookie header.
        assertEquals("s=1, t=2", header(hc, "X-Echo-Cookie"));
        assertEquals("yes", header(hc, "X-Echo-X-Test"));
        // A GET sends no body, so only the echo prefix comes back.
        assertEquals("echo:", hc.getContents());

        HttpParam post = new HttpParam();
        post.set("x", "가 b");
        post.set("arr", new String[] {"u", "v"});
        post.set("memo", null);
        post.set("q", "2", true);
        hc = new HttpConnect(HttpConnect.HttpMethod.POST, url + "/", post);
        // The extra stream is expected after the encoded fields, which is why its text starts with
        // &.
        hc.connect(new ByteArrayInputStream("&raw=1".getBytes(StandardCharsets.UTF_8)));
        assertEquals("POST", header(hc, "X-Method"));
        assertEquals("q=2", header(hc, "X-Query"));
        assertTrue(header(hc, "X-Echo-Content-Type").startsWith("application/x-www-form-urlencoded"));
        String body = hc.getContents().substring("echo:".length());
        assertTrue(body, body.endsWith("&raw=1"));
        List<String> pairs = Arrays.asList(body.substring(0, body.length() - "&raw=1".length()).split("&"));
        assertEquals(3, pairs.size());
        // Non-ASCII text is expected percent-encoded as UTF-8 bytes, and the null memo is left
        // out, leaving three pairs.
        assertTrue(pairs.containsAll(Arrays.asList("x=%EA%B0%80+b", "arr=u", "arr=v")));
    }

    @Test
    public void multipartUpload() throws Exception
    {
        // The file bytes include a zero, 0xff, CR LF and two dashes. A part cut at a line break or
        // a dash run, or re-encoded as text, would therefore not match.
        byte[] bin = {0, 1, (byte)0xff, '\r', '\n', '-', '-'};
        HttpParam param = new HttpParam();
        param.set("a", new String[] {"a b", "c"});
        param.set("k", "한 글");
        param.setFile("f1", "one.bin", bin);
        param.setFile("f2", "two.txt", new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.POST, url + "/", param);
        hc.multipartConnect();
        // Expects five parts: the three field values in any order, then the two files in the order
        // they were added.
        List<String> parts = parts(hc);
        assertEquals(5, parts.size());
        assertTrue(parts.containsAll(Arrays.asList(part("a", null, "a b".getBytes(StandardCharsets.UTF_8)),
                part("a", null, "c".getBytes(StandardCharsets.UTF_8)), part("k", null, "한 글".getBytes(StandardCharsets.UTF_8)))));
        assertEquals(part("f1", "one.bin", bin), parts.get(3));
        assertEquals(part("f2", "two.txt", "second".getBytes(StandardCharsets.UTF_8)), parts.get(4));

        // a file alone, and fields alone, still make a whole body; a null field is left out
        param = new HttpParam().setFile("only", "o.txt", new byte[] {'x'});
        hc = new HttpConnect(HttpConnect.HttpMethod.POST, url + "/", param);
        hc.multipartConnect();
        assertEquals(Arrays.asList(part("only", "o.txt", new byte[] {'x'})), parts(hc));
        param = new HttpParam().set("only", "y").set("none", (String)null, false);
        hc = new HttpConnect(HttpConnect.HttpMethod.POST, url + "/", param);
        hc.multipartConnect();
        assertEquals(Arrays.asList(part("only", null, new byte[] {'y'})), parts(hc));
    }

    private static String part(String name, String filename, byte[] data)
    {
        // Expected text of one part after its boundary line: the disposition header, a blank line
        // and the raw data. A part carrying any other header line would not match. ISO-8859-1 maps
        // each byte to one char, so binary data compares exactly.
        return "Content-Disposition: form-data; name=\"" + name + "\""
                + (filename == null ? "" : "; filename=\"" + filename + "\"")
                + "\r\n\r\n" + new String(data, StandardCharsets.ISO_8859_1);
    }

    /** Splits the echoed multipart body at the boundary of the Content-Type it was sent with. */
    private static List<String> parts(HttpConnect hc) throws Exception
    {
        String ct = header(hc, "X-Echo-Content-Type");
        // Pulls the boundary out of the echoed Content-Type. If no boundary= is present,
        // replaceAll leaves the whole header and the endsWith check below fails.
        String boundary = ct.replaceAll(".*boundary=([^;]*).*", "$1");
        String body = new String(hc.getByteFile(), StandardCharsets.ISO_8859_1).substring("echo:".length());
        String close = "--" + boundary + "--\r\n";
        assertTrue(body, body.endsWith(close));
        // The closing delimiter must appear exactly once, at the very end.
        assertEquals(body.indexOf(close), body.lastIndexOf(close));
        List<String> parts = new ArrayList<>();
        // Splitting with limit -1 keeps empty pieces. The empty piece before the first delimiter
        // is skipped, and each part's trailing CRLF, which belongs to the next delimiter, is
        // removed.
        for (String p : body.substring(0, body.length() - close.length()).split("--" + boundary + "\r\n", -1))
        {
            if (p.isEmpty()) continue;
            assertTrue(p.endsWith("\r\n"));
            parts.add(p.substring(0, p.length() - 2));
        }
        return parts;
    }

    @Test
    public void errorStatusThrowsButKeepsCode() throws Exception
    {
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.GET, url + "/404");
        try
        {
            // A 404 is expected to make connect throw IOException, while the status code stays
            // readable afterwards.
            hc.connect();
            fail("404 should throw");
        }
        catch (IOException e)
        {
            assertEquals(404, hc.getResponseCode());
            assertFalse(hc.isOk());
        }
    }

    @Test
    public void toHttpMethod()
    {
        assertEquals(HttpConnect.HttpMethod.POST, HttpConnect.HttpMethod.toHttpMethod("post"));
        // Parsing is expected to ignore case and to give null, not throw, for an unknown method
        // name.
        assertNull(HttpConnect.HttpMethod.toHttpMethod("fetch"));
    }
}
