// Stand-in for the app's REST server, for running and testing the app locally.
// This is NOT the real server: state lives in memory only and checks are minimal.
package com.zalladex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/** Minimal in-memory stand-in for the app's REST server. */
public class StubServer {
    static final String AES_IV = "1963254892172453";
    static final int MAX_PROFILES = 20;
    static final long INVITE_VALID_MS = 30 * 60 * 1000L;
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String UPPER_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** A user account; guarded by the server's {@code lock}. */
    static class Account {
        String userGuid, token, secretKey, name, email;
        final Map<String, JsonObject> profiles = new LinkedHashMap<>();
        final Set<String> invitedChildren = new LinkedHashSet<>();
        final Set<String> removedLinks = new HashSet<>(); // "parentChildId|appId"

        Set<String> children() {
            Set<String> all = new LinkedHashSet<>(profiles.keySet());
            all.addAll(invitedChildren);
            return all;
        }
    }

    record Invite(String userGuid, String parentChildId, long expiresAt) { }

    /** Thrown by handlers to answer with an ErrorResponse. */
    @SuppressWarnings("serial")
    static class ApiError extends RuntimeException {
        final int status, code;
        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** Default Gson: gives the exact test JSON string that is hashed and served. */
    private final Gson gson = new Gson();
    /** Gson for answers: keeps nulls (e.g. "thumbnail":null) and does not escape '=' or '<'. */
    private final Gson out = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> bySocial = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final File dataDir;
    private final File descriptorFile;
    private final int descriptorVersion;
    private HttpServer server;
    private ExecutorService executor;

    private StubServer(File dataDir, File descriptorFile, int descriptorVersion) {
        this.dataDir = dataDir;
        this.descriptorFile = descriptorFile;
        this.descriptorVersion = descriptorVersion;
    }

    public static StubServer start(int port, File dataDir, File descriptorFile, int descriptorVersion)
            throws IOException {
        StubServer s = new StubServer(dataDir, descriptorFile, descriptorVersion);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 8765, version = 1;
        File data = null, descriptor = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> data = new File(args[i + 1]);
                case "--descriptor" -> descriptor = new File(args[i + 1]);
                case "--descriptor-version" -> version = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServer s = start(port, data, descriptor, version);
        System.out.println("stub server listening on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        try (ex) {
            try {
                route(ex);
            } catch (ApiError e) {
                error(ex, e.status, e.code, e.getMessage());
            } catch (JsonParseException | IllegalStateException | ClassCastException e) {
                error(ex, 400, 400, "malformed request body: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                error(ex, 500, 500, "internal error: " + e);
            }
        } catch (IOException e) {
            System.err.println("stub server: " + e);
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        if (key.equals("POST /v1/account")) {
            createAccount(ex);
            return;
        }
        if (!Set.of("POST /v1/parent/invitehash", "GET /v1/parent/info", "POST /v1/parent/childprofiles",
                "DELETE /v1/parent/child", "DELETE /v1/parent/app", "POST /v1/parent/app/getdata",
                "GET /v1/update").contains(key)) {
            throw new ApiError(404, 404, "not found: " + key);
        }
        Account a = auth(ex);
        if (a == null) {
            throw new ApiError(401, 1, "missing or invalid bearer token");
        }
        Map<String, String> q = query(ex);
        synchronized (lock) {
            switch (key) {
                case "POST /v1/parent/invitehash" -> inviteHash(ex, a);
                case "GET /v1/parent/info" -> info(ex, a);
                case "POST /v1/parent/childprofiles" -> childProfiles(ex, a);
                case "DELETE /v1/parent/child" -> deleteChild(ex, a, q);
                case "DELETE /v1/parent/app" -> deleteApp(ex, a, q);
                case "POST /v1/parent/app/getdata" -> getData(ex, a);
                default -> update(ex, q);
            }
        }
    }

    // ---- endpoints ----

    private void createAccount(HttpExchange ex) throws IOException {
        JsonObject b = JsonParser.parseString(readBody(ex)).getAsJsonObject();
        String provider = str(b, "loginProvider"), socialId = str(b, "socialId");
        if (isBlank(provider) || isBlank(socialId) || isBlank(str(b, "accessToken"))) {
            throw new ApiError(400, 2, "loginProvider, socialId and accessToken are required");
        }
        Account a;
        synchronized (lock) {
            a = bySocial.get(provider + "\n" + socialId);
            if (a == null) {
                a = new Account();
                a.userGuid = randomString(ALNUM, 20);
                a.token = randomString(ALNUM, 32);
                a.secretKey = randomString(ALNUM, 16);
                a.name = str(b, "name");
                a.email = str(b, "email");
                bySocial.put(provider + "\n" + socialId, a);
                byToken.put(a.token, a);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("userGuid", a.userGuid);
        r.addProperty("token", a.token);
        r.addProperty("secretKey", a.secretKey);
        r.addProperty("name", a.name);
        r.addProperty("email", a.email);
        json(ex, r);
    }

    private void inviteHash(HttpExchange ex, Account a) throws IOException {
        JsonObject b = JsonParser.parseString(readBody(ex)).getAsJsonObject();
        String guid = str(b, "userGuid"), childId = str(b, "parentChildId");
        if (!a.userGuid.equals(guid) || isBlank(childId)) {
            throw new ApiError(400, 3, "userGuid must be your own and parentChildId non-blank");
        }
        long now = System.currentTimeMillis();
        invites.values().removeIf(i -> i.expiresAt() < now);
        String code = randomString(UPPER_DIGITS, 8);
        while (invites.containsKey(code)) {
            code = randomString(UPPER_DIGITS, 8);
        }
        invites.put(code, new Invite(a.userGuid, childId, now + INVITE_VALID_MS));
        a.invitedChildren.add(childId);
        send(ex, 200, "text/plain; charset=utf-8", code);
    }

    private void info(HttpExchange ex, Account a) throws IOException {
        JsonArray childs = new JsonArray();
        a.profiles.values().forEach(childs::add);
        JsonArray connected = new JsonArray();
        for (String id : a.children()) {
            if (childFolder(id) != null) {
                JsonObject c = new JsonObject();
                c.addProperty("parentChildId", id);
                connected.add(c);
            }
        }
        JsonObject r = new JsonObject();
        r.add("childs", childs);
        r.add("connectedChilds", connected);
        json(ex, r);
    }

    private void childProfiles(HttpExchange ex, Account a) throws IOException {
        JsonArray arr = JsonParser.parseString(readBody(ex)).getAsJsonArray();
        Map<String, JsonObject> next = new LinkedHashMap<>(a.profiles);
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            String id = str(o, "parentChildId");
            if (isBlank(id)) {
                throw new ApiError(400, 4, "parentChildId is required in every profile");
            }
            next.put(id, o);
        }
        if (next.size() > MAX_PROFILES) {
            throw new ApiError(400, 10, "profile limit of " + MAX_PROFILES + " reached");
        }
        a.profiles.clear();
        a.profiles.putAll(next);
        json(ex, new JsonObject());
    }

    private void deleteChild(HttpExchange ex, Account a, Map<String, String> q) throws IOException {
        String childId = q.get("parentChildId");
        if (isBlank(childId)) {
            throw new ApiError(400, 5, "parentChildId is required");
        }
        // With profile sync off the app never uploads the profile, so there may be none to mark.
        JsonObject p = a.profiles.get(childId);
        if (p != null) {
            p.addProperty("isDeleted", true);
            p.addProperty("dateLastUpdate", System.currentTimeMillis() / 1000);
        }
        json(ex, new JsonObject());
    }

    private void deleteApp(HttpExchange ex, Account a, Map<String, String> q) throws IOException {
        String childId = q.get("parentChildId"), appId = q.get("appId");
        if (isBlank(childId) || isBlank(appId)) {
            throw new ApiError(400, 6, "parentChildId and appId are required");
        }
        a.removedLinks.add(childId + "|" + appId.trim());
        json(ex, new JsonObject());
    }

    private void getData(HttpExchange ex, Account a) throws Exception {
        JsonArray req = JsonParser.parseString(readBody(ex)).getAsJsonArray();
        Set<String> mine = a.children();
        JsonArray result = new JsonArray();
        for (JsonElement e : req) {
            JsonObject r = e.getAsJsonObject();
            String childId = str(r, "parentChildId");
            File folder = childId == null || !mine.contains(childId) ? null : childFolder(childId);
            if (folder == null) {
                continue;
            }
            Set<String> known = new HashSet<>();
            if (r.has("dataHashes") && r.get("dataHashes").isJsonArray()) {
                r.getAsJsonArray("dataHashes").forEach(h -> known.add(h.getAsString()));
            }
            JsonArray data = new JsonArray();
            File[] files = folder.listFiles((d, n) -> n.endsWith(".json"));
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    JsonObject up;
                    try {
                        up = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
                    } catch (RuntimeException bad) {
                        System.err.println("stub server: skipping unreadable " + f + ": " + bad);
                        continue;
                    }
                    if (!up.has("appId") || !up.has("test") || !up.get("test").isJsonObject()) {
                        continue;
                    }
                    long appId = up.get("appId").getAsLong();
                    if (a.removedLinks.contains(childId + "|" + appId)) {
                        continue;
                    }
                    String test = gson.toJson(up.getAsJsonObject("test"));
                    String hash = sha256Hex(test);
                    if (known.contains(hash)) {
                        continue;
                    }
                    JsonObject d = new JsonObject();
                    d.addProperty("appId", appId);
                    d.addProperty("dataHash", hash);
                    d.addProperty("data", gzipBase64(test));
                    data.add(d);
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("parentChildId", childId);
            item.addProperty("dataType", r.has("dataType") ? r.get("dataType").getAsInt() : 1);
            item.add("data", data);
            result.add(item);
        }
        send(ex, 200, "text/plain; charset=utf-8", encrypt(out.toJson(result), a.secretKey));
    }

    private void update(HttpExchange ex, Map<String, String> q) throws IOException {
        long version;
        try {
            version = Long.parseLong(q.getOrDefault("version", "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 7, "numeric version parameter is required");
        }
        if (descriptorFile == null || descriptorVersion <= version) {
            send(ex, 204, null, null);
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("version", descriptorVersion);
        r.addProperty("data", gzipBase64(Files.readString(descriptorFile.toPath())));
        json(ex, r);
    }

    // ---- helpers ----

    /** Returns the account owning the bearer token, or null. */
    private Account auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) {
            return null;
        }
        synchronized (lock) {
            return byToken.get(h.substring(7).trim());
        }
    }

    /** The child's upload folder if it exists (ids with path separators are refused). */
    private File childFolder(String childId) {
        if (dataDir == null || isBlank(childId) || childId.contains("/") || childId.contains("\\")
                || childId.equals(".") || childId.equals("..")) {
            return null;
        }
        File f = new File(dataDir, childId);
        return f.isDirectory() ? f : null;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int i = part.indexOf('=');
                String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", out.toJson(body));
    }

    private void error(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", code);
        e.addProperty("message", message);
        send(ex, status, "application/json; charset=utf-8", out.toJson(e));
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private String randomString(String alphabet, int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String sha256Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(d);
    }

    static String gzipBase64(String s) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    /** AES/CBC/PKCS5Padding with the user's secret key and the fixed IV, then Base64. */
    static String encrypt(String plain, String secretKey) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
