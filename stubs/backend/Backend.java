/*
 * Stand-in for the app's servers, which can't be had: one small HTTP server on 127.0.0.1 that does the
 * work of the gateway (form POSTs whose "method" field picks the action), the REST services the code
 * names and the BOS object store, on the seeded data in stubs/data/. The app reaches it through the
 * server setting (system property hxx.server, read in com.cylalix.hxx.http.utils.UrlUtil.server).
 * Run: java backend.Backend [port]   (0 or nothing = a free port; the address is printed).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * An in-process HTTP server whose constructor binds to loopback, lets each Api class register its
 * gateway methods and routes, then persists the store with keep() and starts serving. Every
 * request enters serve, which picks the route with the longest matching path prefix, turns any
 * RuntimeException into a 500 plain-text reply, and copies the Reply's type, headers and body onto
 * the exchange. The "/router" route looks up the form field "method" in the methods map and wraps
 * the returned envelope as JSON. An unknown method gives the code 9 refusal. userMethod wraps a
 * method so that it runs only when AccountApi finds a live session for the request, and otherwise
 * answers code 21. shared() keeps one lazily built server per JVM on a free port.
 */
public class Backend {

    /** A gateway method: gets the request, returns the reply object (the envelope's code sits in it). */
    public interface Method {
        JsonObject call(Req req);
    }

    /** A gateway method of a live session: gets the request and the session's user. */
    public interface UserMethod {
        JsonObject call(Req req, JsonObject user);
    }

    /** A REST route: gets the request, returns the reply. */
    public interface Route {
        Reply handle(Req req);
    }

    private static Backend shared;

    public final Store store;
    /** Sessions and users: the other parts ask it who is logged in. */
    public final AccountApi accounts;
    private final HttpServer server;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    public Backend(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        route("/router", this::gateway);
        accounts = AccountApi.register(this);
        ExamApi.register(this);
        WorkApi.register(this);
        PracticeApi.register(this);
        PenApi.register(this);
        MoreApi.register(this);
        ReportApi.register(this);
        HomeApi.register(this);
        ShopApi.register(this);
        store.keep();
        server.start();
    }

    /** The one server of this JVM, started on a free port with the seeded data on first use. */
    public static synchronized Backend shared() {
        if (shared == null) {
            try {
                shared = new Backend(0, Store.load());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void method(String name, Method method) {
        methods.put(name, method);
    }

    /** A method that answers expired() unless the request's session is live. */
    public void userMethod(String name, UserMethod method) {
        method(name, req -> {
            JsonObject user = accounts.user(req);
            return user == null ? expired() : method.call(req, user);
        });
    }

    /** A sessionId that is sent but unknown: the session has ended. */
    public boolean sessionEnded(Req req) {
        return !req.param("sessionId").isEmpty() && accounts.user(req) == null;
    }

    /** Routes every path that starts with the prefix; the longest matching prefix wins. */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    private Reply gateway(Req req) {
        Method method = methods.get(req.param("method"));
        if (method == null) {
            return Reply.json(refuse("isv.invalid-method", "no such method: " + req.param("method")));
        }
        return Reply.json(method.call(req));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            Route best = null;
            int length = -1;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && e.getKey().length() > length) {
                    best = e.getValue();
                    length = e.getKey().length();
                }
            }
            reply = best == null ? Reply.status(404, "no route: " + req.path) : best.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /** Envelope of a refused request: code 9 with the reason in subErrors. */
    public static JsonObject refuse(String subCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "9");
        o.addProperty("message", "业务逻辑出错");
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("code", subCode);
        error.addProperty("message", message);
        errors.add(error);
        o.add("subErrors", errors);
        return o;
    }

    /** Envelope of an unknown or ended session. */
    public static JsonObject expired() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "21");
        o.addProperty("message", "会话已失效");
        return o;
    }

    /** Envelope of a done mutation: code 0 and a message. */
    public static JsonObject done(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("message", message);
        return o;
    }

    private static int number(Req req, String name, int otherwise) {
        String v = req.param(name).trim();
        return v.isEmpty() ? otherwise : Integer.parseInt(v);
    }

    /** One page of the list (page from 1 and pageSize, 10 when not sent), with the paging fields the app reads. */
    public static JsonObject page(List<JsonObject> list, Req req) {
        int page = Math.max(1, number(req, "page", 1));
        int size = Math.max(1, number(req, "pageSize", 10));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            data.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalRecord", list.size());
        o.addProperty("totalPage", (list.size() + size - 1) / size);
        o.add("data", data);
        return o;
    }

    /** One HTTP request: path, query and form fields, raw body. */
    public static class Req {
        public final String verb;
        public final String path;
        public final String query;
        public final byte[] body;
        public final Map<String, List<String>> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Req(HttpExchange exchange) throws IOException {
            verb = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
            parseForm(query);
            String type = header("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text());
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** A query or form field, or "" when absent. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null ? "" : values.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object (an empty object when there is no body). */
        public JsonObject json() {
            String text = text().trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** One HTTP reply. */
    public static class Reply {
        public int status = 200;
        public String type = "application/json;charset=UTF-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new HashMap<>();

        public static Reply json(JsonElement json) {
            Reply r = new Reply();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }

        public static Reply html(String html) {
            return bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            Reply r = bytes("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            r.status = status;
            return r;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend backend = new Backend(port, Store.load());
        System.out.println(backend.url());
    }
}
