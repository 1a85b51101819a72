// Part of the replacement server (stubs/server): the app backend, https://www.app-backend.example/api/apps/v1.1/.
// Every call but an error report needs the app's "api-key" and "app-id" headers (data "app").
// error-report: POST stores a report, GET lists them. app-config: GET the app-config document (data
// "app_config"). notifications-config: GET the notifications settings (data "notifications").
// account-settings: GET the shop's customer-account setting (data "account_settings").
// customer-delete: DELETE {"customer_id"} deletes that customer. qr-code?code: GET the target of a
// scanned code (VendorContent). Answers are {"status", "error" (0 when the status is 200), "message"[, "data"]};
// a refused call still answers HTTP 200, with the refusal in the body.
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
