/*
 * STAND-IN for the SDK's own server (see README, "Stand-ins"): a small HTTP server on this machine,
 * started in-process by the start and by the tests. It takes the form fields cmd and infojson and
 * answers a JSON array of {cmd, code, message, data}: cmd 2101 checks the session id, the game-info
 * report's cmd is kept. Nothing is stored beyond this process.
 */
package com.zenvoza.usdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenvoza.usdk.f.SDKHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKServer implements HttpHandler {

    public static final int CMD_TOKEN_CHECK = 2101;

    private final HttpServer server;

    private final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();

    /** Starts serving at the URL's host, port and path. */
    public SDKServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The game-info reports received, each the infojson that came with it. */
    public List<JSONObject> getReports() {
        return reports;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            answer = new JSONArray().put(answer(Integer.parseInt(form.get("cmd")), new JSONObject(form.get("infojson"))))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject answer(int cmd, JSONObject info) throws Exception {
        JSONObject json = new JSONObject().put("cmd", cmd);
        if (cmd == CMD_TOKEN_CHECK) {
            String sid = info.optString("sid");
            if (sid.isEmpty()) {
                return json.put("code", 2).put("message", "sid is empty");
            }
            JSONObject data = new JSONObject()
                    .put("uniquekey", UUID.nameUUIDFromBytes(sid.getBytes(StandardCharsets.UTF_8)).toString())
                    .put("token", UUID.randomUUID().toString());
            return json.put("code", 1).put("message", "ok").put("data", data);
        }
        if (cmd == SDKHttp.CMD_REPORT_GAME_INFO) {
            reports.add(info);
            return json.put("code", 1).put("message", "ok");
        }
        return json.put("code", 0).put("message", "unknown cmd");
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : SDKHttp.readAll(in).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
