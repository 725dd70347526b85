/*
 * Runs an HTTP server on the loopback address that keeps accounts and entities in memory; start()
 * must run before getPort() or stop(). handle() is synchronized and answers POST /user/register
 * and other POST /user/ calls without credentials. All other paths need HTTP Basic credentials of
 * a registered account and one of the six kinds. Posts store an entity with an id from one shared
 * counter and a UTC stamp that always increases. A GET with an id returns that entity, and a GET
 * without one lists those updated after the since value.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the company's server, which can't be had here: a small HTTP server on this machine
 * that keeps its data in memory. It registers accounts, validates users, and stores the buildings,
 * equipment, maintenance records and photos that users post, giving each new one a server id and
 * each post an updated timestamp; a list call gives the entities of a kind changed since a date.
 * Data calls need a user's name and password (HTTP Basic).
 *
 * Start: java ... server.CompanyServer [port] (8080 by default), on 127.0.0.1.
 */
public class CompanyServer {

    /** Each kind's path, with the JSON keys of its id and UUID. */
    private static final String[][] KINDS = {
            {"buildings", "id", "strProjectUUId"},
            {"equipment", "Id", "strEquipmentUUId"},
            {"maintenance", "Id", "strServiceUuid"},
            {"buildingphotos", "Id", "strPhotoUuid"},
            {"equipmentphotos", "Id", "strPhotoUuid"},
            {"servicephotos", "Id", "strPhotoUuid"},
    };

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();
    private final Map<String, Map<Integer, JsonObject>> entities = new HashMap<String, Map<Integer, JsonObject>>();
    private int nextId = 1;
    private String lastStamp = "";
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CompanyServer server = new CompanyServer();
        server.start(port);
        System.out.println("Company server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Starts on 127.0.0.1 at the port (0 picks a free one).
     */
    public void start(int port) throws IOException {
        for (String[] kind : KINDS) {
            entities.put(kind[0], new LinkedHashMap<Integer, JsonObject>());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 400, error(String.valueOf(e.getMessage())));
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject body = post ? new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject() : null;

        if (path.length == 2 && path[0].equals("user") && post) {
            reply(exchange, 200, path[1].equals("register") ? register(body) : validate(body));
            return;
        }
        JsonObject user = authenticated(exchange.getRequestHeaders().getFirst("Authorization"));
        String[] kind = kind(path[0]);
        if (user == null) {
            reply(exchange, 401, error("Invalid user name or password"));
        } else if (kind == null || path.length > 2) {
            reply(exchange, 404, error("No such resource"));
        } else if (post) {
            reply(exchange, 200, store(kind, body, user));
        } else if (path.length == 2) {
            JsonObject entity = entities.get(kind[0]).get(Integer.valueOf(path[1]));
            reply(exchange, entity == null ? 404 : 200, entity == null ? error("No such entity") : entity);
        } else {
            reply(exchange, 200, changedSince(kind, query(exchange, "since")));
        }
    }

    private JsonObject register(JsonObject request) {
        String email = string(request, "Email");
        String password = string(request, "Password");
        JsonObject response = new JsonObject();
        response.addProperty("WasSuccessful", false);
        if (email == null || email.isEmpty()) {
            response.addProperty("Message", "An email is required.");
        } else if (password == null || password.isEmpty() || !password.equals(string(request, "ConfirmPassword"))) {
            response.addProperty("Message", "The passwords do not match.");
        } else if (accounts.containsKey(email.toLowerCase())) {
            response.addProperty("Message", "That email is already registered.");
        } else {
            JsonObject account = new JsonObject();
            account.addProperty("UserId", nextId++);
            account.addProperty("UserName", email);
            account.addProperty("Password", password);
            accounts.put(email.toLowerCase(), account);
            response.addProperty("WasSuccessful", true);
            response.addProperty("Message", "Registration successful. You can now log in.");
        }
        return response;
    }

    private JsonObject validate(JsonObject request) {
        JsonObject account = account(string(request, "UserName"), string(request, "Password"));
        JsonObject response = new JsonObject();
        response.addProperty("IsValid", account != null);
        if (account == null) {
            response.addProperty("Message", "Invalid user name or password.");
        } else {
            response.add("UserId", account.get("UserId"));
            response.add("UserName", account.get("UserName"));
            response.addProperty("EquipmentSlots", 100);
            response.addProperty("CurrentDateTime", now());
        }
        return response;
    }

    private JsonObject account(String name, String password) {
        JsonObject account = name == null ? null : accounts.get(name.toLowerCase());
        return account != null && account.get("Password").getAsString().equals(password) ? account : null;
    }

    private JsonObject authenticated(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 ? account(credentials[0], credentials[1]) : null;
    }

    /**
     * Creates the entity, or updates the one with its id; either way it gets a new updated time.
     * Fields ending in _Local link rows of the posting device's own database, so they are dropped.
     */
    private JsonObject store(String[] kind, JsonObject entity, JsonObject user) {
        entity.entrySet().removeIf(field -> field.getKey().endsWith("_Local"));
        Map<Integer, JsonObject> stored = entities.get(kind[0]);
        JsonElement idElement = entity.get(kind[1]);
        int id = idElement == null || idElement.isJsonNull() ? -1 : idElement.getAsInt();
        String stamp = now();
        if (stored.containsKey(id)) {
            entity.add("dteTimeStamp_Orig", stored.get(id).get("dteTimeStamp_Orig"));
        } else {
            id = nextId++;
            entity.addProperty(kind[1], id);
            entity.addProperty("dteTimeStamp_Orig", stamp);
            if (entity.has("fkOwner_Id")) {
                entity.add("fkOwner_Id", user.get("UserId"));
            }
        }
        entity.addProperty("dteTimeStamp_Updated", stamp);
        stored.put(id, entity);
        return entity;
    }

    private JsonArray changedSince(String[] kind, String since) {
        String from = since == null ? "" : since.substring(0, Math.min(23, since.length()));
        JsonArray list = new JsonArray();
        for (JsonObject entity : entities.get(kind[0]).values()) {
            String updated = entity.get("dteTimeStamp_Updated").getAsString();
            if (updated.compareTo(from) > 0) {
                JsonObject description = new JsonObject();
                description.add("Id", entity.get(kind[1]));
                description.add("Uuid", entity.get(kind[2]));
                description.addProperty("ModifiedDate", updated);
                description.add("NumStatus", entity.get("numStatus"));
                list.add(description);
            }
        }
        return list;
    }

    /**
     * The current time in UTC to the millisecond, always later than the last one given.
     */
    private String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = System.currentTimeMillis();
        String stamp = format.format(new Date(time));
        while (stamp.compareTo(lastStamp) <= 0) {
            stamp = format.format(new Date(++time));
        }
        lastStamp = stamp;
        return stamp;
    }

    private static String[] kind(String path) {
        for (String[] kind : KINDS) {
            if (kind[0].equals(path)) {
                return kind;
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Message", message);
        return error;
    }

    private void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
