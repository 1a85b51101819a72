// Part of the replacement server (stubs/server): the Admin API's countries of a shop,
// GET https://<shop domain>/admin/api/<version>/countries.json with the app's Basic credentials
// (app_config's app_api_key:app_token): {"countries": data "admin_countries" of that shop}, each
// with its tax and provinces; a shop selling to the rest of the world has the country code "*".
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class AdminCountriesApi implements StubServer.Api {
    private final Map<String, Object> data;

    AdminCountriesApi(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handles(StubServer.Request request) {
        return ((Map<String, Object>) data.get("admin_countries")).containsKey(request.host)
                && request.path.matches("/admin/api/[^/]+/countries\\.json");
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        Map<String, Object> config = (Map<String, Object>) data.get("app_config");
        String credentials = config.get("app_api_key") + ":" + config.get("app_token");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(request.header("Authorization"))) {
            return new StubServer.Response(401, Map.of("errors", "[API] Invalid API key or access token"));
        }
        if (!request.method.equals("GET")) {
            return new StubServer.Response(405, Map.of("errors", "Method not allowed"));
        }
        List<Object> countries = (List<Object>) ((Map<String, Object>) data.get("admin_countries")).get(request.host);
        return new StubServer.Response(200, Map.of("countries", countries));
    }
}
