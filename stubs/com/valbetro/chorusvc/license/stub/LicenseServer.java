/*
 * Stand-in for the licence-management server, which can't be had here. Written from the calls of
 * ValbetroLicenseApi alone: it keeps licences and their history in memory, issues RSA key pairs
 * and licence keys in the format LicenseView.getLicenseView reads, and answers in JSON under
 * "result". It is not the real server and holds no licence check.
 */
package com.valbetro.chorusvc.license.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenseServer {

    private static final Pattern LICENSE = Pattern.compile("/license/([^/]+)\\.json");
    private static final Pattern HISTORY_LIST = Pattern.compile("/license/history/([^/]+)\\.json");
    private static final Pattern HISTORY = Pattern.compile("/license/history/([^/]+)/([^/]+)\\.json");
    /** 라이선스키에 담기는 라이선스 내용 항목 */
    private static final List<String> CONTENT = Arrays.asList("product", "companyName", "serverIpAddr",
            "serverMacAddr", "functionList", "clientList", "maxUserLimit", "maxUser", "expireDate", "unlimited");
    /** 수정 요청으로 바꿀 수 있는 항목 */
    private static final List<String> MODIFIABLE = Arrays.asList("companyName", "person", "phone", "memo");

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Map<String, Object>> licenses = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> histories = new HashMap<>();
    private final HttpServer server;
    private int seq;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServer s = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("license stand-in server listening on " + s.getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            Map<String, List<String>> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            result = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), form);
            if (result == null) {
                status = 404;
                result = "not found";
            }
        } catch (Exception e) {
            status = 500;
            result = String.valueOf(e);
        }
        byte[] body = mapper.writeValueAsBytes(Map.of(status == 200 ? "result" : "error", result));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** 요청을 처리하고 result 에 담을 값을 반환, 없는 자원이면 null */
    private Object route(String method, String path, Map<String, List<String>> form) throws Exception {
        Matcher m;
        if (path.equals("/license.json")) {
            if (method.equals("GET")) return list(form);
            if (method.equals("POST")) return Map.of("license", create(form));
        } else if ((m = HISTORY.matcher(path)).matches()) {
            for (Map<String, Object> h : histories.getOrDefault(m.group(1), List.of())) {
                if (h.get("historyId").equals(m.group(2))) return Map.of("licenseHistory", h);
            }
        } else if ((m = HISTORY_LIST.matcher(path)).matches()) {
            List<Map<String, Object>> list = histories.get(m.group(1));
            if (list != null) return Map.of("licenseHistoryList", list);
        } else if ((m = LICENSE.matcher(path)).matches() && licenses.containsKey(m.group(1))) {
            Map<String, Object> license = licenses.get(m.group(1));
            if (method.equals("GET")) return Map.of("license", license);
            if (method.equals("PUT")) {
                for (String key : MODIFIABLE) {
                    if (form.containsKey(key)) license.put(key, first(form, key));
                }
                history(license, "modify", form, "modifyUserId", "modifyUserName");
                return Map.of("license", license);
            }
            if (method.equals("DELETE")) {
                licenses.remove(m.group(1));
                history(license, "delete", form, "deleteUserId", "deleteUserName");
                return Map.of();
            }
        }
        return null;
    }

    private Map<String, Object> list(Map<String, List<String>> form) {
        int page = form.containsKey("page") ? Integer.parseInt(first(form, "page")) : 1;
        int rowLen = form.containsKey("rowLen") ? Integer.parseInt(first(form, "rowLen")) : 10;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> license : licenses.values()) {
            boolean keep = true;
            for (String key : form.keySet()) {
                if (key.equals("page") || key.equals("rowLen")) continue;
                Object value = license.get(key);
                keep &= value != null && String.valueOf(value).contains(first(form, key));
            }
            if (keep) found.add(license);
        }
        Map<String, Object> listPage = new LinkedHashMap<>();
        listPage.put("rowLen", rowLen);
        listPage.put("page", page);
        listPage.put("rowTotalCount", found.size());
        listPage.put("pageTotalCount", (found.size() + rowLen - 1) / rowLen);
        int from = Math.min((page - 1) * rowLen, found.size());
        return Map.of("listPage", listPage,
                "licenseList", found.subList(from, Math.min(from + rowLen, found.size())));
    }

    private Map<String, Object> create(Map<String, List<String>> form) throws Exception {
        Map<String, Object> content = new LinkedHashMap<>();
        for (String key : CONTENT) {
            String value = first(form, key);
            if (key.endsWith("List")) content.put(key, form.get(key));
            else if (key.startsWith("maxUser")) content.put(key, value == null ? 0 : Integer.parseInt(value));
            else if (key.equals("unlimited")) content.put(key, Boolean.parseBoolean(value));
            else content.put(key, value);
        }
        content.put("regDateTime", System.currentTimeMillis());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String privateHex = hex(keyPair.getPrivate().getEncoded());
        String dataHex = hex(encrypt(mapper.writeValueAsBytes(content), keyPair, privateHex));

        Map<String, Object> view = new LinkedHashMap<>(content);
        view.put("licenseKey", dataHex + privateHex + "0x" + dataHex.length());
        Map<String, Object> license = new LinkedHashMap<>();
        license.put("licenseId", String.valueOf(++seq));
        license.put("publicKey", hex(keyPair.getPublic().getEncoded()));
        license.put("privateKey", privateHex);
        license.put("licenseView", view);
        for (String key : Arrays.asList("companyName", "person", "phone", "memo", "regUserId", "regUserName")) {
            license.put(key, first(form, key));
        }
        license.put("issueCount", 1);
        licenses.put((String) license.get("licenseId"), license);
        history(license, "create", form, "regUserId", "regUserName");
        return license;
    }

    /**
     * 공개키로 245 byte 씩 암호화(256 byte 블록)한 뒤 개인키 hex 문자로 차례로 XOR 한다.
     * 키를 읽는 쪽이 BigInteger 로 되돌리므로 첫 byte 가 0x01~0x7f 가 될 때까지 다시 암호화한다.
     */
    private static byte[] encrypt(byte[] data, KeyPair keyPair, String privateHex) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        while (true) {
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int pos = 0; pos < data.length; pos += 245) {
                out.write(cipher.doFinal(data, pos, Math.min(245, data.length - pos)));
            }
            byte[] enc = out.toByteArray();
            for (int i = 0; i < enc.length; i++) {
                enc[i] ^= privateHex.charAt(i % privateHex.length());
            }
            if (enc[0] > 0) return enc;
        }
    }

    private void history(Map<String, Object> license, String job, Map<String, List<String>> form,
            String userIdKey, String userNameKey) throws IOException {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("historyId", String.valueOf(++seq));
        h.put("job", job);
        h.put("regUserId", first(form, userIdKey));
        h.put("regUserName", first(form, userNameKey));
        h.put("license", mapper.readValue(mapper.writeValueAsBytes(license), Map.class));
        h.put("regDateTime", System.currentTimeMillis());
        histories.computeIfAbsent((String) license.get("licenseId"), k -> new ArrayList<>()).add(h);
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parse(String s) {
        Map<String, List<String>> form = new HashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            int n = pair.indexOf('=');
            if (n < 0) continue;
            form.computeIfAbsent(URLDecoder.decode(pair.substring(0, n), StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(URLDecoder.decode(pair.substring(n + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
