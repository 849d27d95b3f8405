/*
 * Stand-in for the forecast SDK's alerts backend (push-alert registration and the account's saved
 * locations): JSON routes on a StubServer, their state in memory. The account's saved locations
 * are read once from <data folder>/alerts/saved_locations.json (none without it).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Register stores each random id as not yet active, and activate sets it to true, but the
 * subscriptions and locations routes only require that the id be known, and both answer every
 * subscriber from the one saved list. field parses the body as JSON and yields null for a
 * non-object, a missing or JSON-null field, or an unreadable body. querySubscriptionId yields ""
 * when the query has no subscriptionId pair; no UUID matches "", so that request gets 404.
 */
public class AlertsBackend {
    private final JsonArray savedLocations;
    /** subscription id -> activated */
    private final Map<String, Boolean> subscribers = new ConcurrentHashMap<>();

    public AlertsBackend(File dataDir) throws IOException {
        File file = new File(dataDir, "alerts/saved_locations.json");
        savedLocations = file.isFile()
                ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
    }

    /**
     * Registers the routes under the prefix, e.g. "/alerts/":
     * POST register {"deviceToken"} -> {"subscriptionId"} (a new one each time);
     * POST activate {"subscriptionId"} -> {"subscriptionId", "active": true};
     * GET subscriptions?subscriptionId= -> {"subscriptions": [{"locationUuid", "alertTypes"}]};
     * GET locations?subscriptionId= -> {"locations": [the saved locations]}.
     * An unknown subscription id gets 404, a body without its field 400.
     */
    public void addRoutes(StubServer server, String prefix) {
        server.route(prefix + "register", exchange -> {
            String token = field(exchange, "deviceToken");
            if (token == null) {
                StubServer.send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            String id = UUID.randomUUID().toString();
            subscribers.put(id, false);
            JsonObject answer = new JsonObject();
            answer.addProperty("subscriptionId", id);
            send(exchange, answer);
        });
        server.route(prefix + "activate", exchange -> {
            String id = field(exchange, "subscriptionId");
            if (id == null || !subscribers.containsKey(id)) {
                StubServer.send(exchange, id == null ? 400 : 404, "text/plain", new byte[0]);
                return;
            }
            subscribers.put(id, true);
            JsonObject answer = new JsonObject();
            answer.addProperty("subscriptionId", id);
            answer.addProperty("active", true);
            send(exchange, answer);
        });
        server.route(prefix + "subscriptions", exchange -> {
            if (!subscribers.containsKey(querySubscriptionId(exchange))) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonArray subscriptions = new JsonArray();
            for (JsonElement location : savedLocations) {
                JsonObject subscription = new JsonObject();
                subscription.add("locationUuid", location.getAsJsonObject().get("uuid"));
                subscription.add("alertTypes", location.getAsJsonObject().get("alertTypes"));
                subscriptions.add(subscription);
            }
            JsonObject answer = new JsonObject();
            answer.add("subscriptions", subscriptions);
            send(exchange, answer);
        });
        server.route(prefix + "locations", exchange -> {
            if (!subscribers.containsKey(querySubscriptionId(exchange))) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("locations", savedLocations);
            send(exchange, answer);
        });
    }

    private static String field(HttpExchange exchange, String name) {
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(body);
            JsonElement value = json.isJsonObject() ? json.getAsJsonObject().get(name) : null;
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private static String querySubscriptionId(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("subscriptionId=")) {
                return URLDecoder.decode(pair.substring("subscriptionId=".length()), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
