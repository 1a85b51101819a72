// Part of the replacement server (stubs/server): the shop's catalogue outside the Storefront API, on the shop's domain.
// Admin REST, with the app config's admin credentials (Basic app_api_key:app_token, or X-Shopify-Access-Token app_token):
// GET /admin/api/<version>/products/<id>/images.json, custom_collections.json, smart_collections.json, shop.json
// (has_gift_cards: whether data "gift_cards" holds any).
// The app proxy (the app config's proxy_url) ?func=getHomePageResources: the banners and promos of data
// "home_page_resources" whose ends_at has not passed.
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class ShopCatalogueApi implements StubServer.Api {
    private final Map<String, Object> data;
    private final StorefrontCatalogue catalogue;

    ShopCatalogueApi(Map<String, Object> data) {
        this.data = data;
        catalogue = new StorefrontCatalogue(data);
    }

    private Map<String, Object> appConfig() {
        return (Map<String, Object>) data.get("app_config");
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals(((Map<String, Object>) data.get("shop")).get("domain"))
                && (request.path.matches("/admin/api/[^/]+/(products/\\d+/images|custom_collections|smart_collections|shop)\\.json")
                || (request.path.equals(appConfig().get("proxy_url")) && "getHomePageResources".equals(VendorApi.query(request).get("func"))));
    }

    @Override
    public StubServer.Response answer(StubServer.Request request) {
        if (!request.path.startsWith("/admin/")) {
            Map<String, Object> resources = new LinkedHashMap<>();
            ((Map<String, Object>) data.get("home_page_resources")).forEach((kind, items) -> {
                List<Object> current = new ArrayList<>();
                for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                    if (item.get("ends_at") == null || Instant.parse((String) item.get("ends_at")).isAfter(Instant.now())) {
                        current.add(item);
                    }
                }
                resources.put(kind, current);
            });
            return new StubServer.Response(200, resources);
        }
        String credentials = appConfig().get("app_api_key") + ":" + appConfig().get("app_token");
        if (!("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes())).equals(request.header("Authorization"))
                && !appConfig().get("app_token").equals(request.header("X-Shopify-Access-Token"))) {
            return new StubServer.Response(401, Map.of("errors", "[API] Invalid API key or access token (unrecognized login or wrong password)"));
        }
        String resource = request.path.replaceFirst("/admin/api/[^/]+/", "").replace(".json", "");
        if (resource.startsWith("products/")) {
            Map<String, Object> product = StorefrontCatalogue.find(catalogue.products(), Map.of("id", resource.split("/")[1]));
            return product == null ? new StubServer.Response(404, Map.of("errors", "Not Found"))
                    : new StubServer.Response(200, Map.of("images", images(product)));
        }
        if (resource.equals("shop")) {
            Map<String, Object> shop = (Map<String, Object>) data.get("shop");
            // Only name, domain and has_gift_cards are given; Shopify's shop resource carries many
            // more fields, such as email, currency and timezone, which read as absent here.
            return new StubServer.Response(200, Map.of("shop", Map.of("name", shop.get("name"), "domain", shop.get("domain"),
                    "has_gift_cards", !((List<Object>) data.get("gift_cards")).isEmpty())));
        }
        List<Object> collections = new ArrayList<>();
        for (Map<String, Object> collection : catalogue.collections()) {
            if (resource.equals(collection.get("type") + "_collections")) {
                collections.add(adminCollection(collection));
            }
        }
        // Every matching collection comes back in one answer; the Admin REST API returns at most
        // 50 per call by default (250 with limit) and pages on with a Link header, and this stub
        // does neither.
        return new StubServer.Response(200, Map.of(resource, collections));
    }

    private static List<Object> images(Map<String, Object> product) {
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> image : (List<Map<String, Object>>) product.get("images")) {
            // Shopify's image objects also carry width, height and timestamps; this stub leaves
            // them out.
            Map<String, Object> admin = new LinkedHashMap<>();
            admin.put("id", Long.valueOf(StorefrontCatalogue.number(image.get("id"))));
            admin.put("product_id", Long.valueOf(StorefrontCatalogue.number(product.get("id"))));
            admin.put("position", images.size() + 1);
            admin.put("alt", image.get("altText"));
            admin.put("src", image.get("src"));
            List<Object> variantIds = new ArrayList<>();
            ((List<Object>) image.get("variant_ids")).forEach(id -> variantIds.add(Long.valueOf(id.toString())));
            admin.put("variant_ids", variantIds);
            images.add(admin);
        }
        return images;
    }

    /** A collection as the Admin API gives it; its sort order in Admin form (CREATED_DESC is "created-desc", TITLE "alpha-asc"). */
    private static Map<String, Object> adminCollection(Map<String, Object> collection) {
        Map<String, Object> admin = new LinkedHashMap<>();
        admin.put("id", Long.valueOf(StorefrontCatalogue.number(collection.get("id"))));
        admin.put("handle", collection.get("handle"));
        admin.put("title", collection.get("title"));
        String order = collection.get("sortOrder").toString().toLowerCase().replace('_', '-').replace("title", "alpha");
        admin.put("sort_order", order.matches("price|alpha") ? order + "-asc" : order);
        admin.put("image", Map.of("src", collection.get("image")));
        if (collection.containsKey("rules")) {
            List<Object> rules = new ArrayList<>();
            for (Map<String, Object> rule : (List<Map<String, Object>>) collection.get("rules")) {
                rules.add(Map.of("column", rule.get("column").toString().toLowerCase(),
                        "relation", rule.get("relation").toString().toLowerCase(), "condition", rule.get("condition")));
            }
            admin.put("rules", rules);
            admin.put("disjunctive", Boolean.TRUE.equals(collection.get("disjunctive")));
        }
        return admin;
    }
}
