// Stand-in for the app's backend (VPN servers and configs, caller IP, ping, tracker server): in-memory JSON over HTTP on the loopback.
package com.sellanor.backend;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private final HttpServer mServer;
    private final Map<String, JSONObject> mServers = new LinkedHashMap<>();
    private final Map<String, String> mGateways = new LinkedHashMap<>();
    private final Map<String, JSONObject> mInstalls = new LinkedHashMap<>();
    private final List<JSONObject> mAlives = new ArrayList<>();
    private final List<JSONObject> mPurchases = new ArrayList<>();

    private BackendServer(HttpServer server) {
        mServer = server;
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http);
        backend.addServer("de1", "DE", "Germany", false, null);
        backend.addServer("nl1", "NL", "Netherlands", false, null);
        backend.addServer("us1", "US", "United States", true, null);
        backend.addServer("jp1", "JP", "Japan", true, null);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * @param gateway "host:port" of the VPN server, null for this server's own address
     */
    public synchronized void addServer(String id, String countryCode, String countryName, boolean paid, String gateway) {
        try {
            mServers.put(id, new JSONObject().put("id", id).put("country_code", countryCode)
                    .put("country_name", countryName).put("paid", paid));
            mGateways.put(id, gateway);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Attributes a stored install to a campaign; whoami answers it from then on.
     */
    public synchronized void setCampaign(String installGuid, int sourceId, int campaignId) {
        try {
            mInstalls.get(installGuid).put("source_id", sourceId).put("campaign_id", campaignId);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("unknown install " + installGuid, e);
        }
    }

    /** Stored installs: install_guid, source_id, campaign_id, android_id, install (the latest data), sends. */
    public synchronized List<JSONObject> getInstalls() {
        return new ArrayList<>(mInstalls.values());
    }

    public synchronized List<JSONObject> getAlives() {
        return new ArrayList<>(mAlives);
    }

    public synchronized List<JSONObject> getPurchases() {
        return new ArrayList<>(mPurchases);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String text;
        try {
            JSONObject answer;
            switch (path) {
                case "/ping":
                    answer = null;
                    break;
                case "/vpn/servers":
                    answer = servers();
                    break;
                case "/vpn/config":
                    answer = config(query(exchange, "id"));
                    break;
                case "/vpn/ip":
                    answer = new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                    break;
                case "/tracker/install":
                    answer = install(body(exchange));
                    break;
                case "/tracker/whoami":
                    answer = whoami(body(exchange));
                    break;
                case "/tracker/alive":
                    answer = store(body(exchange), mAlives, null);
                    break;
                case "/tracker/purchase":
                    answer = store(body(exchange), mPurchases, "purchase");
                    break;
                default:
                    answer = new JSONObject().put("success", false);
            }
            if (answer != null && !answer.optBoolean("success", true)) {
                code = 404;
            }
            text = answer == null ? "ok" : answer.toString();
        } catch (JSONException e) {
            code = 400;
            text = "{\"success\":false}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (text.equals("ok") ? "text/plain" : "application/json")
                + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private synchronized JSONObject servers() throws JSONException {
        return new JSONObject().put("servers", new JSONArray(mServers.values()));
    }

    private synchronized JSONObject config(String id) throws JSONException {
        if (!mServers.containsKey(id)) {
            return new JSONObject().put("success", false);
        }
        String gateway = mGateways.get(id);
        return new JSONObject().put("success", true).put("id", id)
                .put("gateway", gateway != null ? gateway : "127.0.0.1:" + getPort());
    }

    /**
     * A new install gets a new guid; a resend that names a stored guid updates that install.
     */
    private synchronized JSONObject install(JSONObject body) throws JSONException {
        JSONObject data = body.getJSONObject("install");
        String appGuid = body.getString("app_guid");
        JSONObject install = mInstalls.get(data.optString("install_guid"));
        if (install == null) {
            String guid = UUID.randomUUID().toString();
            install = new JSONObject().put("install_guid", guid).put("source_id", -1).put("campaign_id", -1)
                    .put("sends", 0);
            mInstalls.put(guid, install);
        }
        install.put("app_guid", appGuid).put("android_id", body.opt("android_id"))
                .put("install", data).put("sends", install.getInt("sends") + 1);
        return attribution(install);
    }

    private synchronized JSONObject whoami(JSONObject body) throws JSONException {
        JSONObject install = mInstalls.get(body.getString("install_guid"));
        return install == null ? new JSONObject().put("success", false) : attribution(install);
    }

    private static JSONObject attribution(JSONObject install) throws JSONException {
        int campaignId = install.getInt("campaign_id");
        return new JSONObject().put("success", true).put("install_guid", install.get("install_guid"))
                .put("source_id", install.getInt("source_id")).put("campaign_id", campaignId)
                .put("audience", campaignId == -1 ? "organic" : "paid");
    }

    /**
     * Keeps an alive or a purchase of a stored install; required names a field it must hold.
     */
    private synchronized JSONObject store(JSONObject body, List<JSONObject> list, String required)
            throws JSONException {
        if (required != null) {
            body.getJSONObject(required);
        }
        if (!mInstalls.containsKey(body.getString("install_guid"))) {
            return new JSONObject().put("success", false);
        }
        list.add(body);
        return new JSONObject().put("success", true);
    }
}
