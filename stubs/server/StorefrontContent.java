// Part of the replacement server (stubs/server): the Storefront API's root fields for the shop, its pages and policies.
// shop: the data's shop (its currency that of its country) with its policies (data "policies", each
// under its "field"); pages(first): the published pages of data "pages", with their online-store
// addresses.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StorefrontContent implements StorefrontApi.Part {
    private final Map<String, Object> data;

    StorefrontContent(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void addQueryFields(Map<String, Object> root, GraphQL.Operation operation) {
        root.put("shop", (GraphQL.Resolver) args -> shop());
        root.put("pages", (GraphQL.Resolver) this::pages);
    }

    @Override
    public void addMutationFields(Map<String, Object> root) {
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> shop() {
        Map<String, Object> shop = (Map<String, Object>) data.get("shop");
        String domain = (String) shop.get("domain");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("name", shop.get("name"));
        answer.put("description", shop.get("description"));
        answer.put("moneyFormat", shop.get("money_format"));
        Map<String, Object> payments = new LinkedHashMap<>();
        payments.put("countryCode", shop.get("country"));
        for (Object country : (List<Object>) data.get("countries")) {
            Map<String, Object> c = (Map<String, Object>) country;
            if (c.get("isoCode").equals(shop.get("country"))) {
                payments.put("currencyCode", ((Map<String, Object>) c.get("currency")).get("isoCode"));
            }
        }
        answer.put("paymentSettings", payments);
        answer.put("primaryDomain", Map.of("host", domain, "url", "https://" + domain));
        for (String field : List.of("privacyPolicy", "refundPolicy", "shippingPolicy", "termsOfService")) {
            answer.put(field, null);
        }
        for (Object policy : (List<Object>) data.get("policies")) {
            Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) policy);
            p.put("url", "https://" + domain + "/policies/" + p.get("handle"));
            answer.put((String) p.get("field"), p);
        }
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> pages(Map<String, Object> args) {
        // Only first is read, and each edge carries just its node; the Storefront API also accepts
        // last, after, before, reverse, sortKey and query, and returns a cursor per edge and
        // pageInfo.
        Object first = args.get("first");
        if (first == null) {
            throw new GraphQL.Error("pages needs the argument first");
        }
        String domain = (String) ((Map<String, Object>) data.get("shop")).get("domain");
        List<Object> edges = new ArrayList<>();
        for (Object page : (List<Object>) data.get("pages")) {
            Map<String, Object> node = new LinkedHashMap<>((Map<String, Object>) page);
            if (Boolean.TRUE.equals(node.get("published")) && edges.size() < ((Number) first).intValue()) {
                node.put("onlineStoreUrl", "https://" + domain + "/pages/" + node.get("handle"));
                edges.add(Map.of("node", node));
            }
        }
        return Map.of("edges", edges);
    }
}
