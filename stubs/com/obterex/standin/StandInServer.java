// Stand-in for the account, payment, push and tracking servers the SDK talks to: one small HTTP
// server on 127.0.0.1 with real state in memory and its settings from stubs/standin-settings.json.
// Account and payment bodies are {"data":"<base64 AES/CBC/PKCS5Padding JSON>"}; push and tracking
// bodies are plain JSON. Every answer is plain JSON {"code":..,"msg":..,"data":{..}}.
package com.obterex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private static final Set<String> AES_PATHS = Set.of("/api/device_login", "/api/login", "/v1/verify_login",
            "/api/get_user", "/api/bind_upgrade", "/api/new_user", "/api/fpx_payment/product_list",
            "/api/fpx_payment/create_order", "/api/fpx_payment/sdk_notify");
    private final JSONObject settings;
    private final HttpServer server;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();   // account_id -> account
    private final Map<String, String> channels = new HashMap<>();       // channel uid -> account_id
    private final Map<String, String> sessions = new HashMap<>();       // session_key -> account_id
    private final Map<String, JSONObject> orders = new HashMap<>();     // order_id -> order
    private final Set<String> paidReceipts = new LinkedHashSet<>();
    private final Map<String, String> usedReceipts = new HashMap<>();   // receipt -> order_id
    private final Map<String, String> pushTokens = new HashMap<>();     // user_id -> device_token
    private final Map<String, Set<String>> pushTopics = new HashMap<>();
    private long nextAccount = 100001, nextFpid = 5000001, nextOrder = 1;

    public static StandInServer start() {
        JSONObject settings = readSettings(new File("stubs/standin-settings.json"));
        return start(settings.optInt("port", 18080), settings);
    }

    public static StandInServer start(int port, File settings) {
        return start(port, readSettings(settings));
    }

    private static StandInServer start(int port, JSONObject settings) {
        try {
            return new StandInServer(port, settings);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("[standin] listening on 127.0.0.1:" + s.server.getAddress().getPort());
        Thread.currentThread().join();
    }

    private StandInServer(int port, JSONObject settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject settings() {
        return settings;
    }

    public synchronized void markReceiptPaid(String receipt) {
        paidReceipts.add(receipt);
    }

    public List<JSONObject> trackedEvents() {
        return events;
    }

    public List<String> log() {
        return log;
    }

    private static JSONObject readSettings(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stand-in settings " + file.getAbsolutePath(), e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (AES_PATHS.contains(path) && !body.isEmpty()) body = decrypt(new JSONObject(body).getString("data"));
            } finally {
                log.add(path + " " + body);
                System.out.println("[standin] " + path + " " + body);
            }
            JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject answer = route(path, req);
            status = answer.optInt("http", 200);
            answer.remove("http");
            reply = answer.toString();
        } catch (Exception e) {
            status = 400;
            reply = "{\"code\":400,\"msg\":" + JSONObject.quote("bad request: " + e) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(settings.getString("aes_key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(settings.getString("aes_iv").getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private JSONObject route(String path, JSONObject req) throws Exception {
        switch (path) {
            case "/api/device_login":
                return login(req, "guest_" + req.optString("device_uuid"));
            case "/api/login":
                return login(req, req.optString("channel_uid"));
            case "/v1/verify_login":
                return login(req, req.optString("user_id"));
            case "/api/get_user": {
                String id = channels.get(req.optString("channel_uid"));
                return id == null ? answer(110003, "channel account not bound", null)
                        : answer(1, "ok", user(accounts.get(id), req.optString("channel_uid"), false));
            }
            case "/api/bind_upgrade": {
                JSONObject acc = session(req);
                String uid = req.optString("bind_channel_uid");
                if (acc == null) return answer(110001, "invalid session_key", null);
                if (uid.isEmpty()) return answer(110002, "bind_channel_uid required", null);
                String owner = channels.get(uid);
                if (owner != null && !owner.equals(acc.getString("account_id")))
                    return answer(110004, "channel account already bound to another account", null);
                channels.put(uid, acc.getString("account_id"));
                return answer(1, "ok", user(acc, uid, false));
            }
            case "/api/new_user": {
                JSONObject acc = session(req);
                if (acc == null) return answer(110001, "invalid session_key", null);
                long fpid = newFpid(acc);
                return answer(1, "ok", new JSONObject().put("fpid", fpid).put("ticket", UUID.randomUUID().toString())
                        .put("account_id", acc.getString("account_id")).put("fpid_list", new JSONArray(acc.getJSONArray("fpid_list").toString())));
            }
            case "/api/fpx_payment/product_list":
                return !settings.has("products") ? answer(10300, "product catalogue unavailable", null)
                        : answer(1, "ok", new JSONObject().put("product_list", settings.optJSONArray("products")));
            case "/api/fpx_payment/create_order":
                return createOrder(req);
            case "/api/fpx_payment/sdk_notify":
                return notifyOrder(req);
            case "/api/register":
            case "/api/subscribe":
            case "/api/unsubscribe":
                return push(path, req);
            case "/api/logagent/upload":
                return track(req);
            default:
                return answer(404, "unknown path " + path, null).put("http", 404);
        }
    }

    private JSONObject login(JSONObject req, String channelUid) throws Exception {
        JSONArray codes = settings.optJSONArray("activation_codes");
        if (codes != null && codes.length() > 0 && !listed(codes, req.optString("register_code")))
            return answer(110011, "activation code required", null);
        JSONArray risky = settings.optJSONArray("risk_devices");
        JSONObject verify = req.optJSONObject("verify_data");
        if ((listed(risky, req.optString("device_uuid")) || listed(risky, req.optString("device_id")))
                && (verify == null || verify.optString("rid").isEmpty()))
            return answer(110008, "risk verification required", null);
        if (channelUid.isEmpty() || channelUid.equals("guest_")) return answer(110002, "channel uid required", null);
        String id = channels.get(channelUid);
        boolean isNew = id == null;
        if (isNew) {
            id = String.valueOf(nextAccount++);
            JSONObject acc = new JSONObject().put("account_id", id)
                    .put("account_create_ts", System.currentTimeMillis() / 1000).put("fpid_list", new JSONArray());
            accounts.put(id, acc);
            channels.put(channelUid, id);
            newFpid(acc);
        }
        JSONObject user = user(accounts.get(id), channelUid, isNew);
        if (listed(settings.optJSONArray("deletion_pending_accounts"), id))
            return answer(200001, "account pending deletion", user.put("delete_time_left", settings.optLong("delete_time_left")));
        return answer(1, "ok", user);
    }

    private JSONObject createOrder(JSONObject req) throws Exception {
        JSONObject acc = session(req);
        if (acc == null) return answer(110001, "invalid session_key", null);
        JSONObject product = product(req.optString("product_id"));
        if (product == null) return answer(10304, "unknown product_id", null);
        if (listed(settings.optJSONArray("anti_addiction_accounts"), acc.getString("account_id")))
            return answer(4007, "Recharge is restricted for this account by anti-addiction rules", null);
        String orderId = "SO" + (1000000 + nextOrder++);
        String productId = product.getString("product_id");
        long fen = product.optLong("amount_fen");
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        String sign = String.format("%064x", new BigInteger(1, md.digest(
                (orderId + "|" + productId + "|" + fen + "|" + settings.getString("aes_key")).getBytes(StandardCharsets.UTF_8))));
        JSONObject order = new JSONObject().put("order_id", orderId).put("product_id", productId)
                .put("account_id", acc.getString("account_id"))
                .put("currency", product.optString("currency")).put("amount", product.optString("amount")).put("amount_fen", fen)
                .put("params", new JSONObject().put("order_id", orderId).put("product_id", productId)
                        .put("role_id", req.optString("role_id")).put("server_id", req.optString("server_id"))
                        .put("extra_data", req.optString("extra_data")))
                .put("channel_params", new JSONObject().put("sign", sign).put("notify_url",
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/api/fpx_payment/notify"));
        orders.put(orderId, order);
        return answer(1, "ok", order);
    }

    private JSONObject notifyOrder(JSONObject req) throws Exception {
        String orderId = req.optString("order_id"), receipt = req.optString("receipt_data");
        JSONObject order = orders.get(orderId);
        if (order == null) return answer(10303, "order not found", null);
        if (!order.getString("product_id").equals(req.optString("product_id")))
            return answer(10303, "product_id does not match the order", null);
        if (!paidReceipts.contains(receipt)) return answer(10302, "receipt not paid", null);
        String usedBy = usedReceipts.putIfAbsent(receipt, orderId);
        if (usedBy != null && !usedBy.equals(orderId)) return answer(10305, "receipt already used", null);
        order.put("paid", true);
        return answer(1, "ok", new JSONObject().put("order_id", orderId).put("product_id", order.getString("product_id")));
    }

    private JSONObject push(String path, JSONObject req) throws Exception {
        String userId = req.optString("user_id");
        if (path.equals("/api/register")) {
            if (req.optString("device_token").isEmpty())
                return answer(40001, "device_token required", null).put("http", 400);
            pushTokens.put(userId, req.getString("device_token"));
        } else {
            if (!pushTokens.containsKey(userId))
                return answer(40301, "no device token registered for user", null).put("http", 403);
            JSONArray topics = req.optJSONArray("topics");
            if (topics == null) return answer(40002, "topics required", null).put("http", 400);
            Set<String> mine = pushTopics.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            for (int i = 0; i < topics.length(); i++) {
                if (path.equals("/api/subscribe")) mine.add(topics.getString(i));
                else mine.remove(topics.getString(i));
            }
        }
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    private JSONObject track(JSONObject req) throws Exception {
        if (!settings.optString("logagent_app_key").equals(req.optString("app_key")))
            return answer(40302, "invalid app_key", null).put("http", 403);
        JSONArray list = req.optJSONArray("events");
        for (int i = 0; list != null && i < list.length(); i++) {
            Object e = list.get(i);
            events.add(e instanceof JSONObject ? (JSONObject) e : new JSONObject(e.toString()));
        }
        return answer(0, "ok", new JSONObject().put("count", list == null ? 0 : list.length()));
    }

    private JSONObject session(JSONObject req) {
        String id = sessions.get(req.optString("session_key"));
        return id == null ? null : accounts.get(id);
    }

    private JSONObject product(String productId) {
        JSONArray list = settings.optJSONArray("products");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (productId.equals(list.optJSONObject(i).optString("product_id"))) return list.optJSONObject(i);
        }
        return null;
    }

    private long newFpid(JSONObject acc) throws Exception {
        long fpid = nextFpid++;
        acc.getJSONArray("fpid_list").put(fpid);
        acc.put("current_fpid", fpid);
        return fpid;
    }

    private JSONObject user(JSONObject acc, String channelUid, boolean isNew) throws Exception {
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionKey, acc.getString("account_id"));
        return new JSONObject().put("channel_uid", channelUid).put("account_id", acc.getString("account_id"))
                .put("session_key", sessionKey).put("ticket", UUID.randomUUID().toString())
                .put("is_new", isNew).put("current_fpid", acc.getLong("current_fpid"))
                .put("fpid_list", new JSONArray(acc.getJSONArray("fpid_list").toString()))
                .put("account_create_ts", acc.getLong("account_create_ts"));
    }

    private static boolean listed(JSONArray list, String value) {
        for (int i = 0; list != null && !value.isEmpty() && i < list.length(); i++) {
            if (value.equals(String.valueOf(list.opt(i)))) return true;
        }
        return false;
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? o : o.put("data", data);
    }
}
