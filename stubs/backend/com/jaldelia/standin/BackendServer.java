package com.jaldelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which cannot be reached from here: one HTTPS server on
 * 127.0.0.1:443 answering for all of the app's host names (the hosts file beside this file points
 * them here). Users, tokens, codes and comments are kept in memory. Its certificate is the one in
 * the key store that the JVM is told to trust (javax.net.ssl.trustStore).
 */
public final class BackendServer {

    private static HttpsServer server;

    private final Map<String, JsonObject> usersByEmail = new HashMap<>();
    private final Map<String, String> emailsByToken = new HashMap<>();
    private final Map<String, JsonObject> codesByUrl = new HashMap<>();
    private final Map<String, JsonObject> codesById = new HashMap<>();
    private final Map<String, JsonArray> commentsByCodeId = new HashMap<>();
    private int lastCodeId;

    /**
     * Starts the server with empty state, unless it already runs.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String storePath = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(storePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        BackendServer backend = new BackendServer();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", backend::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String email = emailsByToken.get(exchange.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
        JsonObject reply;
        int status = 200;
        synchronized (this) {
            try {
                if (method.equals("POST") && path[0].equals("register")) {
                    reply = register(body(exchange));
                } else if (method.equals("POST") && path[0].equals("login")) {
                    reply = login(body(exchange));
                } else if (method.equals("POST") && path[0].equals("code")) {
                    reply = createCode(signedIn(email), body(exchange));
                } else if (method.equals("POST") && path[0].equals("comment")) {
                    reply = postComment(signedIn(email), body(exchange));
                } else if (method.equals("GET") && path.length == 2 && path[0].equals("qrcode")) {
                    reply = known(codesByUrl.get(path[1]));
                } else if (method.equals("GET") && path.length == 2 && path[0].equals("comments")) {
                    reply = new JsonObject();
                    reply.add("comments", known(commentsByCodeId.get(path[1])));
                } else if (method.equals("GET") && path.length == 1) {
                    reply = messageFor(known(codesByUrl.get(path[0])), email);
                } else {
                    throw new Refusal(404, "Not found.");
                }
            } catch (Refusal refusal) {
                status = refusal.status;
                reply = new JsonObject();
                reply.addProperty("message", refusal.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                reply = new JsonObject();
                reply.addProperty("message", "Bad request.");
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject register(JsonObject user) throws Refusal {
        String email = text(user, "email");
        if (email.isEmpty() || text(user, "password").isEmpty()) {
            throw new Refusal(400, "Email and password are required.");
        }
        if (usersByEmail.containsKey(email)) {
            throw new Refusal(409, "This email is already registered.");
        }
        usersByEmail.put(email, user);
        JsonObject reply = user.deepCopy();
        reply.addProperty("authToken", newToken(email));
        return reply;
    }

    private JsonObject login(JsonObject credentials) throws Refusal {
        JsonObject user = usersByEmail.get(text(credentials, "email"));
        if (user == null || !text(user, "password").equals(text(credentials, "password"))) {
            throw new Refusal(401, "Wrong email or password.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("authToken", newToken(text(user, "email")));
        reply.add("user", publicUser(user));
        return reply;
    }

    /**
     * Stores the code with a new id, a short url key and the signed-in owner; the rest, dates
     * included, is kept as sent.
     */
    private JsonObject createCode(String email, JsonObject code) {
        String id = String.valueOf(++lastCodeId);
        String url = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        code.addProperty("id", id);
        code.addProperty("url", url);
        code.add("owner", publicUser(usersByEmail.get(email)));
        codesByUrl.put(url, code);
        codesById.put(id, code);
        commentsByCodeId.put(id, new JsonArray());
        return code;
    }

    /**
     * The circle's message for a member (by email), the default message for anyone else.
     */
    private JsonObject messageFor(JsonObject code, String email) {
        JsonObject circle = code.getAsJsonObject("circle");
        boolean member = false;
        if (email != null && circle != null && circle.has("members")) {
            for (JsonElement address : circle.getAsJsonArray("members")) {
                member |= address.getAsString().equalsIgnoreCase(email);
            }
        }
        JsonObject message = member ? circle.getAsJsonObject("message") : code.getAsJsonObject("defaultMessage");
        message = message.deepCopy();
        message.addProperty("codeId", text(code, "id"));
        return message;
    }

    private JsonObject postComment(String email, JsonObject request) throws Refusal {
        JsonArray comments = known(commentsByCodeId.get(text(request, "codeId")));
        if (text(request, "commentText").trim().isEmpty()) {
            throw new Refusal(400, "A comment needs text.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("text", text(request, "commentText"));
        comment.addProperty("userEmail", email);
        comment.addProperty("commentDate", Instant.now().toString());
        comments.add(comment);
        return comment;
    }

    private String signedIn(String email) throws Refusal {
        if (email == null) {
            throw new Refusal(401, "Please sign in.");
        }
        return email;
    }

    /** What is kept for a code, or a 404 when the code is unknown. */
    private static <T> T known(T kept) throws Refusal {
        if (kept == null) {
            throw new Refusal(404, "Unknown code.");
        }
        return kept;
    }

    private String newToken(String email) {
        String token = UUID.randomUUID().toString();
        emailsByToken.put(token, email);
        return token;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
