/*
 * Stand-in for the account server, which can't be had here. It runs on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, keeps its accounts in memory and
 * answers each request from what it carries, with the {code, msg, data} replies that the SDK
 * reads, Facebook's bindings among them (a Facebook account is named by the bindInfo's id; the
 * access token is only checked to be there). Tests and the example start it in-process and point PZConfig at getUrl().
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    /** A request lacks a field that its call needs. */
    public static final int CODE_MISSING_FIELD = 20001;
    /** clientUuid and sessionKey name no open session. */
    public static final int CODE_SESSION_INVALID = 20002;
    /** A switch names a Facebook account that no account is bound to. */
    public static final int CODE_FACEBOOK_NOT_BOUND = 20003;

    private final HttpServer server;
    private final Map<String, String> clientUuidByDevice = new HashMap<>();
    private final Map<String, JSONObject> accountByClientUuid = new HashMap<>();
    private final Map<String, String> clientUuidByFacebookId = new HashMap<>();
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
        boolean onSession = path.startsWith("/account/bind") || path.equals("/account/unbind");
        boolean facebook = onSession || path.equals("/account/switch") || path.equals("/account/social/login");
        String missing = onSession ? missing(request, "clientUuid", "sessionKey") : missing(request, "gameId", "deviceId");
        if (missing == null && facebook) {
            missing = missing(request, "accessToken");
        }
        if (missing != null) {
            return reply(CODE_MISSING_FIELD, missing + " is required.", null);
        }
        String deviceId = request.optString("deviceId");
        String clientUuid = request.optString("clientUuid");
        JSONObject account = accountByClientUuid.get(clientUuid);
        if (onSession && (account == null || !account.optString("sessionKey").equals(request.getString("sessionKey")))) {
            return reply(CODE_SESSION_INVALID, "Session is invalid.", null);
        }
        JSONObject bindInfo = request.optJSONObject("bindInfo");
        String boundClientUuid = bindInfo == null ? null : clientUuidByFacebookId.get(bindInfo.optString("id"));
        switch (path) {
            case "/account/acquire": {
                clientUuid = clientUuidByDevice.get(deviceId);
                if (clientUuid == null) {
                    clientUuid = UUID.randomUUID().toString();
                    clientUuidByDevice.put(deviceId, clientUuid);
                }
                JSONObject data = new JSONObject().put("clientUuid", clientUuid);
                account = accountByClientUuid.get(clientUuid);
                if (account != null) {
                    data.put("fpid", account.getString("fpid"));
                }
                return reply(0, "Acquire successful.", data);
            }
            case "/account/login":
                return account == null ? login(newAccount(clientUuid), deviceId, true) : login(account, deviceId, false);
            case "/account/new":
                return login(newAccount(clientUuid), deviceId, true);
            case "/account/switch":
            case "/account/social/login":
                if (boundClientUuid != null) {
                    return login(accountByClientUuid.get(boundClientUuid), deviceId, false);
                }
                if (path.equals("/account/switch")) {
                    return reply(CODE_FACEBOOK_NOT_BOUND, "This Facebook account is bound to no account.", null);
                }
                account = newAccount(UUID.randomUUID().toString());
                bind(account, bindInfo);
                return login(account, deviceId, true);
            case "/account/bind":
            case "/account/bind/update":
                if (boundClientUuid != null && !boundClientUuid.equals(clientUuid)) {
                    JSONObject data = new JSONObject().put("clientUuid", boundClientUuid)
                            .put("fpid", accountByClientUuid.get(boundClientUuid).getString("fpid"));
                    return reply(20018, "This Facebook account is bound to another account.", data);
                }
                unbind(account);
                bind(account, bindInfo);
                return reply(0, "Bind successful.", userData(account));
            case "/account/unbind":
                if (!unbind(account)) {
                    return reply(20019, "This account is bound to no Facebook account.", null);
                }
                return reply(0, "Unbind successful.", userData(account));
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

    private void bind(JSONObject account, JSONObject bindInfo) throws JSONException {
        account.put("bindInfo", bindInfo);
        clientUuidByFacebookId.put(bindInfo.optString("id"), account.getString("clientUuid"));
    }

    /** Removes the account's Facebook binding; false when it has none. */
    private boolean unbind(JSONObject account) {
        JSONObject bindInfo = (JSONObject) account.remove("bindInfo");
        if (bindInfo != null) {
            clientUuidByFacebookId.remove(bindInfo.optString("id"));
        }
        return bindInfo != null;
    }

    /** The account as the SDK reads it, with its Facebook binding in bindInfos. */
    private JSONObject userData(JSONObject account) throws JSONException {
        JSONObject data = new JSONObject(account.toString());
        Object bindInfo = data.remove("bindInfo");
        if (bindInfo != null) {
            data.put("bindInfos", new JSONArray().put(new JSONObject().put("bindType", 10).put("bindInfo", bindInfo)));
        }
        return data;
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
