// Part of the replacement server (stubs/server): the shop's own pages and Admin API for checkouts,
// https://<shop domain>. GET /checkouts/<token> and /cart/c/<token>: the web page of a checkout or a cart
// (StorefrontCheckout.page). POST /admin/api/<version>/graphql.json (X-Shopify-Access-Token: the app
// config's app_token): the shop's price rules, priceRules(query: $code) with their discount codes, from
// data "discount_codes" (a rule matches when its code contains the query text, ignoring case).
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopCheckoutApi implements StubServer.Api {
    private final Map<String, Object> data;

    ShopCheckoutApi(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handles(StubServer.Request request) {
        return request.host.equals(((Map<String, Object>) data.get("shop")).get("domain"))
                && (request.path.matches("/admin/api/[^/]+/graphql\\.json") || request.path.startsWith("/checkouts/")
                || request.path.startsWith("/cart/c/"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        if (!request.path.startsWith("/admin/")) {
            String page = StorefrontCheckout.page(data, request.path);
            return page == null ? new StubServer.Response(404, "<html><body>Not found</body></html>", "text/html; charset=utf-8")
                    : new StubServer.Response(200, page, "text/html; charset=utf-8");
        }
        if (!((Map<String, Object>) data.get("app_config")).get("app_token").equals(request.header("X-Shopify-Access-Token"))) {
            return new StubServer.Response(401, Map.of("errors", "[API] Invalid API key or access token"));
        }
        Map<String, Object> body = (Map<String, Object>) Json.parse(request.body);
        if (!String.valueOf(body.get("query")).contains("priceRules")) {
            return new StubServer.Response(200, Map.of("errors", List.of(Map.of("message", "Only the shop's priceRules are answered"))));
        }
        Map<String, Object> variables = (Map<String, Object>) body.getOrDefault("variables", Map.of());
        String term = String.valueOf(variables.getOrDefault("code", "")).toLowerCase();
        List<Object> rules = new ArrayList<>();
        for (Object entry : (List<Object>) data.get("discount_codes")) {
            Map<String, Object> code = (Map<String, Object>) entry;
            if (rules.size() < 10 && ((String) code.get("code")).toLowerCase().contains(term)) {
                Map<String, Object> node = Map.of("code", code.get("code"), "id", code.get("id"));
                Map<String, Object> codes = Map.of("edges", List.of(Map.of("node", node, "cursor", code.get("id"))));
                rules.add(Map.of("node", Map.of("discountCodes", codes), "cursor", code.get("price_rule_id")));
            }
        }
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("name", ((Map<String, Object>) data.get("shop")).get("name"));
        shop.put("priceRules", Map.of("edges", rules));
        return new StubServer.Response(200, Map.of("data", Map.of("shop", shop)));
    }
}
