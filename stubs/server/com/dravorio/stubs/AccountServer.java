/*
 * Stand-in for the account server, which can't be had here. It runs on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, keeps its accounts in memory and
 * answers each request from what it carries, with the {code, msg, data} replies that the SDK
 * reads. Tests and the example start it in-process and point PZConfig at getUrl().
 */
package com.dravorio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    /** A request lacks a field that its call needs. */
    public static final int CODE_MISSING_FIELD = 20001;

    private final HttpServer server;
    private final Map<String, String> clientUuidByDevice = new HashMap<>();
    private final Map<String, JSONObject> accountByClientUuid = new HashMap<>();
    private long nextFpid = 100001;
    /** The trace events received, in order. */
    public final List<JSONObject> events = new ArrayList<>();

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath(), new JSONObject(body));
                } catch (JSONException e) {
                    reply = null;
                }
                byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The reply to one request, or null for a path that this server doesn't serve. */
    synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/trace")) {
            events.add(request);
            return reply(0, "Trace saved.", null);
        }
        String missing = missing(request, "gameId", "deviceId", "clientUuid");
        if (missing != null && !(path.equals("/account/acquire") && missing.equals("clientUuid"))) {
            return reply(CODE_MISSING_FIELD, missing + " is required.", null);
        }
        String deviceId = request.getString("deviceId");
        String clientUuid = request.optString("clientUuid");
        switch (path) {
            case "/account/acquire": {
                clientUuid = clientUuidByDevice.get(deviceId);
                if (clientUuid == null) {
                    clientUuid = UUID.randomUUID().toString();
                    clientUuidByDevice.put(deviceId, clientUuid);
                }
                JSONObject data = new JSONObject().put("clientUuid", clientUuid);
                JSONObject account = accountByClientUuid.get(clientUuid);
                if (account != null) {
                    data.put("fpid", account.getString("fpid"));
                }
                return reply(0, "Acquire successful.", data);
            }
            case "/account/login": {
                JSONObject account = accountByClientUuid.get(clientUuid);
                return account == null ? login(newAccount(clientUuid), deviceId, true) : login(account, deviceId, false);
            }
            case "/account/new":
                return login(newAccount(clientUuid), deviceId, true);
            default:
                return null;
        }
    }

    private JSONObject newAccount(String clientUuid) throws JSONException {
        JSONObject account = new JSONObject()
                .put("fpid", String.valueOf(nextFpid++))
                .put("clientUuid", clientUuid)
                .put("createTimeMs", System.currentTimeMillis());
        accountByClientUuid.put(clientUuid, account);
        return account;
    }

    /** Opens a new session on the account, which this device uses from now on. */
    private JSONObject login(JSONObject account, String deviceId, boolean isNew) throws JSONException {
        account.put("sessionKey", UUID.randomUUID().toString());
        clientUuidByDevice.put(deviceId, account.getString("clientUuid"));
        return reply(0, "Login successful.", userData(account).put("isNew", isNew));
    }

    private JSONObject userData(JSONObject account) throws JSONException {
        return new JSONObject(account.toString());
    }

    private static String missing(JSONObject request, String... names) {
        for (String name : names) {
            if (request.optString(name).isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data);
    }
}
