// Part of the replacement server (stubs/server): the app backend's error reports,
// https://www.app-backend.example/api/apps/v1.1/error-report: POST stores a report, GET lists them.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppBackendApi {
    private final Map<String, Object> data;

    AppBackendApi(Map<String, Object> data) {
        this.data = data;
    }

    boolean handles(StubServer.Request request) {
        return request.host.equals("www.app-backend.example") && request.path.equals("/api/apps/v1.1/error-report");
    }

    @SuppressWarnings("unchecked")
    StubServer.Response answer(StubServer.Request request) {
        List<Object> reports = (List<Object>) data.computeIfAbsent("error_reports", key -> new ArrayList<>());
        switch (request.method) {
            case "POST":
                reports.add(Json.parse(request.body));
                return reply(200, "Error report received", null);
            case "GET":
                return reply(200, "Error reports", reports);
            default:
                return reply(405, "Method not allowed", null);
        }
    }

    /** The backend's answer: {"status", "error" (0 when the status is 200), "message"[, "data"]}. */
    private static StubServer.Response reply(int status, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("error", status == 200 ? 0 : 1);
        body.put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        return new StubServer.Response(status, body);
    }
}
