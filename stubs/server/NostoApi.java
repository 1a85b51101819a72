// Part of the replacement server (stubs/server): Nosto's recommendations, POST https://api.nosto.com/v1/graphql with the
// GraphQL as the body: recos(preview, image) { toplist(hours, sort: BUYS, params: {maxProducts}), random(params),
// related(relationship: VIEWED_TOGETHER, productIds, params) { primary { name productId price listPrice imageUrl } } }.
// The shop's products (best_sellers rank the toplist, nosto.viewed_together the related ones) and Nosto's own mock
// products of data "nosto"; images at 200x200.
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("unchecked")
final class NostoApi implements StubServer.Api {
    private final Map<String, Object> data;
    private final StorefrontCatalogue catalogue;

    NostoApi(Map<String, Object> data) {
        this.data = data;
        catalogue = new StorefrontCatalogue(data);
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals("api.nosto.com") && request.path.equals("/v1/graphql");
    }

    /**
     * Any request is answered without a token, unlike Nosto's GraphQL API, which needs a valid API
     * token.
     */
    @Override
    public StubServer.Response answer(StubServer.Request request) {
        Map<String, Object> nosto = (Map<String, Object>) data.get("nosto");
        Map<String, Object> recos = new LinkedHashMap<>();
        // Hours and sort are ignored: records always rank by data best_sellers buys, unlike Nosto,
        // which counts the chosen metric over the given hours.
        recos.put("toplist", (GraphQL.Resolver) args -> {
            List<Map<String, Object>> all = records(catalogue.products(), true);
            all.sort((a, b) -> ((BigDecimal) b.get("buys")).compareTo((BigDecimal) a.get("buys")));
            return primary(all, args);
        });
        recos.put("random", (GraphQL.Resolver) args -> {
            List<Map<String, Object>> all = records(catalogue.products(), true);
            // Seeded with the record count, so unchanged data gives the same order every call,
            // unlike Nosto's random picks.
            Collections.shuffle(all, new Random(all.size()));
            return primary(all, args);
        });
        // The relationship argument is ignored; pairs always come from data nosto.viewed_together.
        recos.put("related", (GraphQL.Resolver) args -> {
            List<Map<String, Object>> related = new ArrayList<>();
            for (Object id : (List<Object>) args.get("productIds")) {
                for (Object other : (List<Object>) ((Map<String, Object>) nosto.get("viewed_together")).getOrDefault(id, List.of())) {
                    related.add(StorefrontCatalogue.find(catalogue.products(), Map.of("id", other)));
                }
            }
            return primary(records(related, false), args);
        });
        List<Object> errors = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            answer.put("data", GraphQL.execute(GraphQL.parse(request.body).selections, Map.of("recos", (GraphQL.Resolver) args -> recos), errors));
        } catch (GraphQL.Error e) {
            errors.add(Map.of("message", e.getMessage()));
        }
        if (!errors.isEmpty()) {
            answer.put("errors", errors);
        }
        return new StubServer.Response(200, answer);
    }

    /** The first params.maxProducts records (all without params). */
    private static Map<String, Object> primary(List<Map<String, Object>> records, Map<String, Object> args) {
        Map<String, Object> params = (Map<String, Object>) args.getOrDefault("params", Map.of());
        int max = params.get("maxProducts") == null ? records.size() : ((BigDecimal) params.get("maxProducts")).intValue();
        return Map.of("primary", records.subList(0, Math.min(max, records.size())));
    }

    /** Nosto's records of the products, and of its mock products when asked, with their buys. */
    private List<Map<String, Object>> records(List<Map<String, Object>> products, boolean withMockProducts) {
        Map<String, Object> sales = (Map<String, Object>) data.getOrDefault("best_sellers", Map.of());
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> product : products) {
            List<Map<String, Object>> images = (List<Map<String, Object>>) product.get("images");
            Map<String, Object> variant = ((List<Map<String, Object>>) product.get("variants")).get(0);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("name", product.get("title"));
            record.put("productId", StorefrontCatalogue.number(product.get("id")));
            record.put("price", new BigDecimal((String) variant.get("price")));
            record.put("listPrice", new BigDecimal((String) (variant.get("compareAtPrice") != null ? variant.get("compareAtPrice") : variant.get("price"))));
            record.put("imageUrl", images.isEmpty() ? null : StorefrontCatalogue.sizedUrl((String) images.get(0).get("src"), 200, 200, "crop_center", ""));
            record.put("buys", sales.getOrDefault(record.get("productId"), BigDecimal.ZERO));
            records.add(record);
        }
        if (withMockProducts) {
            for (Map<String, Object> mock : (List<Map<String, Object>>) ((Map<String, Object>) data.get("nosto")).get("mock_products")) {
                records.add(new LinkedHashMap<>(mock));
            }
        }
        return records;
    }
}
