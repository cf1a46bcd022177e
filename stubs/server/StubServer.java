package server;

import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's two servers (not to be had): one in-memory JDK HttpServer on 127.0.0.1 that
 * answers the JSON API under /api (ServicePort.API) and the form API under /server (ServicePort.SERVER),
 * and serves uploaded and seeded files back by GET. State (users, tokens, SMS codes, favourites,
 * history, comments, orders ...) lives in memory; a small fixed catalogue is loaded at start.
 */
public class StubServer {

    /** 一个接口：由请求算出回复 {"State","Msg","ResultData"}（表单接口回复时改为小写键） */
    interface Call {
        JSONObject call(Req r) throws Exception;
    }

    /** 请求：JSON 接口的 body、表单字段、上传的文件和请求头 Token */
    static class Req {
        JSONObject json = new JSONObject();
        Map<String, String> form = new HashMap<>();
        List<Part> parts = new ArrayList<>();
        String token = "";

        String s(String key) {
            return json.has(key) ? json.optString(key) : form.containsKey(key) ? form.get(key) : "";
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        List<Part> files(String name) {
            List<Part> list = new ArrayList<>();
            for (Part p : parts) {
                if (p.name.equals(name)) list.add(p);
            }
            return list;
        }
    }

    /** multipart 里的一个文件 */
    static class Part {
        String name, fileName;
        byte[] bytes;
    }

    static class User {
        int id;
        String name, realName = "", mobile, pwd, image, token = newToken();
    }

    /** 1x1 PNG：种子数据的图片 */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    static final String DEFAULT_HEADER = "/sys/images/hzxt.png";
    static final Random RANDOM = new Random();

    private static StubServer instance;

    /** 为 true 时每个请求都答 503，如服务器出错时（测试用） */
    public static volatile boolean unavailable;

    final HttpServer http;
    final String base;
    final Map<String, Call> routes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Integer, User> users = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    int nextUserId = 1, nextFileId = 1;

    /**
     * 启动本进程唯一的实例（端口任意），并设置 charschool.api / charschool.server / charschool.video
     */
    public static synchronized StubServer startOnce() {
        if (instance == null) {
            instance = new StubServer(0);
        }
        return instance;
    }

    /** 最近一次发给该手机号的短信验证码 */
    public static String lastCode(String mobile) {
        StubServer s = instance;
        if (s == null) return null;
        synchronized (s) {
            return s.codes.get(mobile);
        }
    }

    public static void main(String[] args) {
        synchronized (StubServer.class) {
            instance = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        }
        System.out.println("charschool.api=" + System.getProperty("charschool.api"));
        System.out.println("charschool.server=" + System.getProperty("charschool.server"));
        System.out.println("charschool.video=" + System.getProperty("charschool.video"));
    }

    private StubServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String root = "http://127.0.0.1:" + http.getAddress().getPort();
        base = root + "/server";
        // 先设地址，再读 ServicePort（它在类加载时读这两个属性）
        System.setProperty("charschool.api", root + "/api");
        System.setProperty("charschool.server", base);
        System.setProperty("charschool.video", root + "/video");
        files.put("/server" + DEFAULT_HEADER, PNG);
        new Accounts(this);
        new Lessons(this);
        new Infos(this);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** 登记接口：url 为 ServicePort 的常量，按它在基地址之后的路径分发 */
    void route(String url, Call call) {
        if (url.startsWith(ServicePort.API)) {
            routes.put("/api" + url.substring(ServicePort.API.length()), call);
        } else {
            routes.put("/server" + url.substring(ServicePort.SERVER.length()), call);
        }
    }

    /** 表单接口下某路径的完整地址 */
    String url(String path) {
        return base + path;
    }

    /** 保存上传的文件，返回它在表单接口下的路径 */
    String store(Part part) {
        String ext = part.fileName.lastIndexOf('.') >= 0 ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
        String path = "/upload/" + (nextFileId++) + ext;
        files.put("/server" + path, part.bytes);
        return path;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (unavailable) {
                send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Call call = routes.get(path);
            if (call != null && "POST".equals(ex.getRequestMethod())) {
                JSONObject out;
                boolean form = path.startsWith("/server/");
                Req r = form ? parseForm(ex, body) : parseJson(ex, body);
                synchronized (this) {
                    out = form ? formCall(r, call) : jsonCall(r, call);
                }
                if (form) {
                    out = obj("state", out.get("State"), "msg", out.get("Msg"), "resultData", out.opt("ResultData"));
                }
                System.out.println("[stub server] POST " + path + " -> " + out.opt(form ? "state" : "State"));
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** JSON 接口：带 UserID 的请求，其 Token 须是该用户当前的 Token，否则 State -1 */
    private JSONObject jsonCall(Req r, Call call) throws Exception {
        int userId = r.i("UserID");
        if (userId != 0) {
            User u = users.get(userId);
            if (u == null || !u.token.equals(r.token)) return reply(-1, "登录失效", "");
        }
        return call.call(r);
    }

    /** 表单接口：Token = MD5(time + APIKey) */
    private JSONObject formCall(Req r, Call call) throws Exception {
        if (!MD5Utils.toMd5(r.s("time") + XUtilHttp.APIKey).equals(r.s("Token"))) {
            return fail("签名错误");
        }
        return call.call(r);
    }

    private Req parseJson(HttpExchange ex, byte[] body) throws JSONException {
        Req r = new Req();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.length() > 0) r.json = new JSONObject(text);
        String token = ex.getRequestHeaders().getFirst("Token");
        r.token = token == null ? "" : token;
        return r;
    }

    private Req parseForm(HttpExchange ex, byte[] body) throws IOException {
        Req r = new Req();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            // ISO-8859-1 一字节一字符，切分后原样还原字节
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split(Pattern.quote("--" + boundary))) {
                int head = chunk.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = chunk.substring(0, head);
                String data = chunk.substring(head + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(headers, "name"), fileName = attr(headers, "filename");
                if (fileName == null) {
                    r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
                } else {
                    Part p = new Part();
                    p.name = name;
                    p.fileName = fileName;
                    p.bytes = bytes;
                    r.parts.add(p);
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                r.form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return r;
    }

    private static String attr(String headers, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- 回复与小工具 ----

    static JSONObject reply(int state, String msg, Object data) {
        return obj("State", state, "Msg", msg, "ResultData", data);
    }

    static JSONObject ok(Object data) {
        return reply(1, "成功", data);
    }

    static JSONObject fail(String msg) {
        return reply(0, msg, "");
    }

    /** 由键值对建 JSONObject */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** 取第 page 页（从 1 起），每页 size 条 */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        if (size <= 0 || from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
