// Part of the replacement server (stubs/server): the search and merchandising vendors' APIs, https://search.vendor.example,
// over the shop's catalogue. Each takes its key (data "search_integrations"), the search words, a collection, filters
// restrictBy[<facet>]=<value>|<value>, a sort order and a page:
//   GET /searchanise/api/search/json?api_key&q&restrictBy[collection]=<handle>&sortBy=created|price|best-selling|title&sortOrder=asc|desc&startIndex&maxResults
//   GET /searchspring/api/search/search.json?siteId&q&bgfilter.collection_handle=<handle>&sort.<field>=asc|desc&page&resultsPerPage
//   GET /boost-commerce/bc-sf-filter/filter?shop&q&collection_scope=<collection id>&sort=<field>-<asc|desc>&page&limit
//   GET /algolia/1/indexes/products/browse?x-algolia-application-id&query&collection=<handle>&page&hitsPerPage (the
//       collection's pinned products first)
// and answers {"total", "page", "products": [{"id", "handle", "title", "product_type", "vendor", "tags", "price",
// "compare_at_price", "image", "available", "variants": [{"id", "title", "price", "compare_at_price", "available"}]}],
// "facets": [{"attribute", "title", "buckets": [{"value", "count"}]}]}; an unknown key answers 401.
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class SearchIntegrationApi implements StubServer.Api {
    private final Map<String, Object> data;
    private final StorefrontCatalogue catalogue;

    SearchIntegrationApi(Map<String, Object> data) {
        this.data = data;
        catalogue = new StorefrontCatalogue(data);
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals("search.vendor.example");
    }

    @Override
    public StubServer.Response answer(StubServer.Request request) {
        Map<String, String> query = VendorApi.query(request);
        String vendor = request.path.split("/")[1].replace('-', '_');
        Map<String, Object> settings = (Map<String, Object>) ((Map<String, Object>) data.get("search_integrations")).get(vendor);
        // For Algolia only the application id is checked; the public Algolia API also requires an
        // API key (X-Algolia-API-Key) with each request, which this stub neither asks for nor
        // checks.
        String key = query.getOrDefault(Map.of("searchanise", "api_key", "searchspring", "siteId", "boost_commerce", "shop",
                "algolia", "x-algolia-application-id").getOrDefault(vendor, ""), "");
        if (settings == null || !settings.containsValue(key)) {
            return new StubServer.Response(401, Map.of("error", "unknown key"));
        }
        Map<String, Object> collection = StorefrontCatalogue.find(catalogue.collections(), Map.of("handle",
                firstOf(query, "restrictBy[collection]", "bgfilter.collection_handle", "collection"), "id", query.getOrDefault("collection_scope", "-")));
        List<Map<String, Object>> products = catalogue.search(collection == null ? catalogue.products()
                : catalogue.collectionProducts(collection), firstOf(query, "q", "query"));
        List<Object> facets = facets(products);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> product : products) {
            if (restricted(product, query, facets)) {
                shown.add(product);
            }
        }
        shown = sorted(shown, query, settings, collection);
        int size = Integer.parseInt(firstOf(query, "maxResults", "resultsPerPage", "limit", "hitsPerPage").isEmpty() ? "20"
                : firstOf(query, "maxResults", "resultsPerPage", "limit", "hitsPerPage"));
        int page = query.containsKey("startIndex") ? Integer.parseInt(query.get("startIndex")) / size + 1
                : Integer.parseInt(query.getOrDefault("page", "1"));
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> product : shown.subList(Math.min(shown.size(), (page - 1) * size), Math.min(shown.size(), page * size))) {
            records.add(record(product));
        }
        // All four vendors get this one answer shape; Algolia's own browse endpoint instead
        // returns its results under "hits", with "nbHits" and a cursor, so code that reads a real
        // Algolia answer expects other keys.
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("total", shown.size());
        answer.put("page", page);
        answer.put("products", records);
        answer.put("facets", facets);
        return new StubServer.Response(200, answer);
    }

    private static String firstOf(Map<String, String> query, String... names) {
        for (String name : names) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
        }
        return "";
    }

    /** The facets of the products: the shop's filters (price aside), each value counted. */
    private static List<Object> facets(List<Map<String, Object>> products) {
        List<Object> facets = new ArrayList<>();
        for (Object item : StorefrontCatalogue.filters(products)) {
            Map<String, Object> filter = (Map<String, Object>) item;
            if (filter.get("type").equals("LIST")) {
                List<Object> buckets = new ArrayList<>();
                for (Map<String, Object> value : (List<Map<String, Object>>) filter.get("values")) {
                    buckets.add(Map.of("value", value.get("label"), "count", value.get("count"), "input", value.get("input")));
                }
                facets.add(Map.of("attribute", filter.get("id").toString().replaceFirst("filter\\.[pv]\\.", ""),
                        "title", filter.get("label"), "buckets", buckets));
            }
        }
        return facets;
    }

    /** Whether the product has, for each restrictBy[<facet>], one of its values. */
    private static boolean restricted(Map<String, Object> product, Map<String, String> query, List<Object> facets) {
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            List<Object> inputs = new ArrayList<>();
            for (Object item : facets) {
                Map<String, Object> facet = (Map<String, Object>) item;
                if (parameter.getKey().equals("restrictBy[" + facet.get("attribute") + "]")) {
                    for (Map<String, Object> bucket : (List<Map<String, Object>>) facet.get("buckets")) {
                        if (List.of(parameter.getValue().split("\\|")).contains(bucket.get("value"))) {
                            inputs.add(Json.parse((String) bucket.get("input")));
                        }
                    }
                    if (inputs.isEmpty() || !StorefrontCatalogue.matchesFilters(product, inputs)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** In the asked order (best-selling: best first unless asc), else Algolia's pinned products first, else as found. */
    private List<Map<String, Object>> sorted(List<Map<String, Object>> products, Map<String, String> query,
                                             Map<String, Object> settings, Map<String, Object> collection) {
        String field = query.getOrDefault("sortBy", "");
        String order = query.getOrDefault("sortOrder", "asc");
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (parameter.getKey().startsWith("sort.")) {
                field = parameter.getKey().substring(5);
                order = parameter.getValue();
            } else if (parameter.getKey().equals("sort")) {
                field = parameter.getValue().replaceFirst("-(asc|desc)ending$|-(asc|desc)$", "");
                order = parameter.getValue().contains("desc") ? "desc" : "asc";
            }
        }
        if (!field.isEmpty()) {
            String key = field.toUpperCase().replace('-', '_').replace("ALPHA", "TITLE");
            return catalogue.sort(products, Map.of("sortKey", key, "reverse", order.equals("desc") != key.equals("BEST_SELLING")), "MANUAL", null);
        }
        Map<String, Object> pinned = (Map<String, Object>) settings.getOrDefault("pinned", Map.of());
        List<Object> first = collection == null ? List.of() : (List<Object>) pinned.getOrDefault(collection.get("handle"), List.of());
        List<Map<String, Object>> ordered = new ArrayList<>(products);
        ordered.sort((a, b) -> Boolean.compare(!first.contains(StorefrontCatalogue.number(a.get("id"))), !first.contains(StorefrontCatalogue.number(b.get("id")))));
        return ordered;
    }

    private static Map<String, Object> record(Map<String, Object> product) {
        List<Object> variants = new ArrayList<>();
        boolean available = false;
        for (Map<String, Object> variant : (List<Map<String, Object>>) product.get("variants")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", StorefrontCatalogue.number(variant.get("id")));
            entry.put("title", variant.get("title"));
            entry.put("price", variant.get("price"));
            entry.put("compare_at_price", variant.get("compareAtPrice"));
            entry.put("available", variant.get("availableForSale"));
            available |= Boolean.TRUE.equals(variant.get("availableForSale"));
            variants.add(entry);
        }
        List<Map<String, Object>> images = (List<Map<String, Object>>) product.get("images");
        BigDecimal price = StorefrontCatalogue.price(product);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", StorefrontCatalogue.number(product.get("id")));
        record.put("handle", product.get("handle"));
        record.put("title", product.get("title"));
        record.put("product_type", product.get("productType"));
        record.put("vendor", product.get("vendor"));
        record.put("tags", product.get("tags"));
        record.put("price", price.toPlainString());
        record.put("compare_at_price", ((Map<String, Object>) variants.get(0)).get("compare_at_price"));
        record.put("image", images.isEmpty() ? null : images.get(0).get("src"));
        record.put("available", available);
        record.put("variants", variants);
        return record;
    }
}
