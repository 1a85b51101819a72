// Part of the replacement server (stubs/server): the app backend, https://www.app-backend.example/api/apps/v1.1/.
// Every call but an error report needs the app's "api-key" and "app-id" headers (data "app").
// error-report: POST stores a report, GET lists them. app-config: GET the app-config document (data
// "app_config"). notifications-config: GET the notifications settings (data "notifications").
// account-settings: GET the shop's customer-account setting (data "account_settings").
// customer-delete: DELETE {"customer_id"} deletes that customer. qr-code?code: GET the target of a
// scanned code (VendorContent). liveStreaming/createToken?shop&user, getChat?app_key&event_id and saveChat
// (POST): see liveStreaming. Answers are {"status", "error" (0 when the status is 200), "message"[, "data"]};
// a call without the app's headers answers HTTP 401, any other refused call HTTP 200, with the refusal in the body.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppBackendApi implements StubServer.Api {
    private static final String BASE = "/api/apps/v1.1/";
    private final Map<String, Object> data;

    AppBackendApi(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals("www.app-backend.example") && request.path.startsWith(BASE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        String endpoint = request.path.substring(BASE.length()) + " " + request.method;
        List<Object> reports = (List<Object>) data.computeIfAbsent("error_reports", key -> new ArrayList<>());
        if (endpoint.equals("error-report POST")) {
            reports.add(Json.parse(request.body));
            return reply(200, "Error report received", null);
        }
        Map<String, Object> app = (Map<String, Object>) data.get("app");
        if (!app.get("api_key").equals(request.header("api-key")) || !app.get("app_id").equals(request.header("app-id"))) {
            return new StubServer.Response(401, body(401, "Invalid api-key or app-id", null));
        }
        switch (endpoint) {
            case "error-report GET":
                return reply(200, "Error reports", reports);
            case "app-config GET":
                return reply(200, "App config", data.get("app_config"));
            case "notifications-config GET":
                return reply(200, "Notifications config", data.get("notifications"));
            case "account-settings GET":
                return reply(200, "Account settings", data.get("account_settings"));
            case "customer-delete DELETE":
                return deleteCustomer(((Map<String, Object>) Json.parse(request.body)).get("customer_id"));
            case "qr-code GET":
                Map<String, Object> target = new VendorContent(data).qrCode(VendorApi.query(request).get("code"));
                return target == null ? reply(404, "Unknown QR code", null) : reply(200, "QR code found", target);
            case "liveStreaming/createToken GET":
            case "liveStreaming/getChat GET":
            case "liveStreaming/saveChat POST":
                return liveStreaming(endpoint, request, app);
            // The cart's and the checkout's calls, answered by StorefrontCheckout.backend.
            case "cart-validate POST":
            case "admin-request POST":
            case "web-order POST":
                return new StubServer.Response(200, StorefrontCheckout.backend(data, endpoint, (Map<String, Object>) Json.parse(request.body)));
            default:
                return new StubServer.Response(404, body(404, "No such endpoint", null));
        }
    }

    @SuppressWarnings("unchecked")
    private StubServer.Response deleteCustomer(Object customerId) {
        List<Object> customers = (List<Object>) data.get("customers");
        boolean removed = customers.removeIf(c -> String.valueOf(((Map<String, Object>) c).get("id")).equals(String.valueOf(customerId)));
        return removed ? reply(200, "Customer deleted successfully", null) : reply(404, "Customer not found", null);
    }

    /**
     * Live streaming: createToken a chat token for that user of the shop (data "shop"); getChat the chat
     * of an event (data "live_streams"), oldest first, for the app's api key as app_key; saveChat
     * {token, event_id, message} adds the message of the token's user to the event's chat.
     */
    @SuppressWarnings("unchecked")
    private StubServer.Response liveStreaming(String endpoint, StubServer.Request request, Map<String, Object> app) {
        Map<String, String> query = VendorApi.query(request);
        Map<String, Object> tokens = (Map<String, Object>) data.computeIfAbsent("live_stream_tokens", key -> new LinkedHashMap<>());
        if (endpoint.startsWith("liveStreaming/createToken")) {
            String shop = query.getOrDefault("shop", "");
            String user = query.getOrDefault("user", "");
            if (!shop.equals(((Map<String, Object>) data.get("shop")).get("domain")) || user.isBlank()) {
                return reply(404, "Unknown shop or user", null);
            }
            String token = "live-token-" + (tokens.size() + 1);
            tokens.put(token, user);
            return reply(200, "Token created", Map.of("token", token, "shop", shop, "user", user));
        }
        Map<String, Object> body = endpoint.endsWith("POST") ? (Map<String, Object>) Json.parse(request.body) : Map.of();
        Object eventId = endpoint.endsWith("POST") ? body.get("event_id") : query.get("event_id");
        Map<String, Object> event = null;
        for (Object e : (List<Object>) data.get("live_streams")) {
            if (((Map<String, Object>) e).get("id").equals(String.valueOf(eventId))) {
                event = (Map<String, Object>) e;
            }
        }
        if (event == null) {
            return reply(404, "Unknown event", null);
        }
        List<Object> chat = (List<Object>) event.get("chat");
        if (endpoint.startsWith("liveStreaming/getChat")) {
            return app.get("api_key").equals(query.get("app_key")) ? reply(200, "Chat", chat) : reply(401, "Invalid app_key", null);
        }
        Object user = tokens.get(String.valueOf(body.get("token")));
        if (user == null || java.util.Objects.toString(body.get("message"), "").isBlank()) {
            return reply(422, "A valid token and a message are required", null);
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("user", user);
        message.put("message", body.get("message"));
        message.put("sent_at", java.time.Instant.now().toString());
        chat.add(message);
        return reply(200, "Chat saved", message);
    }

    private static StubServer.Response reply(int status, String message, Object data) {
        return new StubServer.Response(200, body(status, message, data));
    }

    private static Map<String, Object> body(int status, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("error", status == 200 ? 0 : 1);
        body.put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        return body;
    }
}
