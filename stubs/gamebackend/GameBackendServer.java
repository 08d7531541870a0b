// Stand-in for the game's backend server, which can't be had here: a small in-memory HTTP server
// (JDK com.sun.net.httpserver) speaking the same JSON-over-POST protocol as the real one, started
// in-process on a free loopback port by the tests and the example.
package gamebackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameBackendServer {
    private final String latestVersion;
    private HttpServer server;

    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, String> signs = new HashMap<>();           // package -> sign
    private final Map<String, String> sessionToUid = new HashMap<>();
    private final Map<String, String> tokenToUid = new HashMap<>();
    private final Map<String, JSONObject> archives = new HashMap<>();    // uid -> latest archive
    private final Map<String, List<JSONObject>> events = new HashMap<>(); // uid -> events
    private final Map<String, Integer> daily = new HashMap<>();          // uid|key|date -> count
    private final Set<String> serverEids = new HashSet<>();

    public GameBackendServer(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public synchronized void registerSign(String packageName, String sign) {
        signs.put(packageName, sign);
    }

    /** Binds 127.0.0.1 on a free port, starts, and returns "http://127.0.0.1:PORT". */
    public synchronized String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind loopback port", e);
        }
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Bodies received on that path, in order, refused ones included. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized JSONObject archive(String uid) {
        return archives.get(uid);
    }

    public synchronized List<JSONObject> events(String uid) {
        List<JSONObject> list = events.get(uid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange);
        } catch (JSONException e) {
            answer = reply(400, e.getMessage(), null);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject body;
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            return reply(400, "body is not a JSON object", null);
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        synchronized (this) {
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
            return route(path, body, caller);
        }
    }

    private JSONObject route(String path, JSONObject body, InetAddress caller) throws JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/user/login": {
                String uid = sessionToUid.get(body.optString("session"));
                String session = body.optString("session");
                if (uid == null) {
                    uid = UUID.randomUUID().toString();
                    session = UUID.randomUUID().toString();
                    sessionToUid.put(session, uid);
                }
                String token = UUID.randomUUID().toString();
                tokenToUid.put(token, uid);
                return ok(data.put("uid", uid).put("token", token).put("session", session));
            }
            case "/app/check_update": {
                String version = body.optString("app_version");
                return ok(data.put("latest_version", latestVersion)
                        .put("is_latest", latestVersion.equals(version)));
            }
            case "/app/verify_sign": {
                String sign = signs.get(body.optString("package"));
                return ok(data.put("valid", sign != null && sign.equals(body.optString("sign", null))));
            }
            case "/client/ip":
                return ok(data.put("ip", caller.getHostAddress()));
            case "/client/ip_region": {
                String region = caller.isLoopbackAddress() ? "loopback"
                        : caller.isSiteLocalAddress() ? "lan"
                        : caller.isLinkLocalAddress() ? "link-local" : "internet";
                return ok(data.put("ip", caller.getHostAddress()).put("region", region));
            }
            case "/server/time":
                return ok(data.put("time", System.currentTimeMillis() / 1000L));
            case "/user/archive":
            case "/stat/event":
            case "/daily/get":
            case "/daily/incr":
            case "/ad/apply_result":
            case "/ad/finish":
                break;
            default:
                return reply(404, "unknown path " + path, null);
        }

        // The paths below need a token this server issued.
        String uid = tokenToUid.get(body.optString("token"));
        if (uid == null) {
            return reply(401, "invalid token", null);
        }
        switch (path) {
            case "/user/archive": {
                JSONObject archive = body.optJSONObject("archive");
                if (archive != null) {
                    archives.put(uid, archive);
                }
                return ok(data);
            }
            case "/stat/event": {
                JSONArray list = body.optJSONArray("events");
                int count = list == null ? 0 : list.length();
                List<JSONObject> kept = events.computeIfAbsent(uid, u -> new ArrayList<>());
                for (int i = 0; i < count; i++) {
                    // A copy, so the body kept by received() stays as it came.
                    JSONObject event = new JSONObject(list.getJSONObject(i).toString());
                    event.put("type", body.optString("type"));
                    kept.add(event);
                }
                return ok(data.put("count", count));
            }
            case "/daily/get":
            case "/daily/incr": {
                String key = body.optString("key");
                String dailyKey = uid + "|" + key + "|" + LocalDate.now();
                int count = daily.getOrDefault(dailyKey, 0);
                if (path.equals("/daily/incr")) {
                    daily.put(dailyKey, ++count);
                }
                return ok(data.put("key", key).put("count", count));
            }
            case "/ad/apply_result": {
                String eid = UUID.randomUUID().toString();
                serverEids.add(eid);
                return ok(data.put("server_eid", eid));
            }
            default: { // "/ad/finish"
                if (!serverEids.contains(body.optString("server_eid"))) {
                    return reply(404, "unknown server_eid", null);
                }
                return ok(data);
            }
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return reply(0, "success", data);
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg == null ? "" : msg)
                    .put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
