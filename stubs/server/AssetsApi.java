// Part of the replacement server (stubs/server): the static files of https://assets.example, each
// path of data "assets" answered with its text, and /assets/json/countries.json the names of every
// country (data "all_countries").
import java.util.Map;

final class AssetsApi implements StubServer.Api {
    private final Map<String, Object> data;

    AssetsApi(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals("assets.example");
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        if (request.path.equals("/assets/json/countries.json")) {
            return new StubServer.Response(200, data.get("all_countries"));
        }
        Object text = ((Map<String, Object>) data.get("assets")).get(request.path);
        String type = request.path.endsWith(".js") ? "application/javascript; charset=utf-8" : "text/plain; charset=utf-8";
        return text == null ? new StubServer.Response(404, "not found", "text/plain; charset=utf-8")
                : new StubServer.Response(200, text, type);
    }
}
