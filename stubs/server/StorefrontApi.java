// Part of the replacement server (stubs/server): the shop's Storefront API,
// POST https://<shop domain>/api/<version>/graphql.json. Localization is answered here from the
// data's shop and countries; the other root fields by the parts (catalogue, content, checkout and
// cart, customer), each a StorefrontApi.Part of its own file.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StorefrontApi implements StubServer.Api {
    /** Root fields of one part of the API: its queries' and its mutations' resolvers. */
    interface Part {
        void addQueryFields(Map<String, Object> root, GraphQL.Operation operation);

        void addMutationFields(Map<String, Object> root);
    }

    private final Map<String, Object> data;
    private final Map<String, Object> shop;
    private final List<Part> parts;

    @SuppressWarnings("unchecked")
    StorefrontApi(Map<String, Object> data) {
        this.data = data;
        shop = (Map<String, Object>) data.get("shop");
        parts = List.of(new StorefrontCatalogue(data), new StorefrontContent(data), new StorefrontCheckout(data),
                new StorefrontCustomer(data));
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals(shop.get("domain")) && request.path.matches("/api/[^/]+/graphql\\.json");
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        if (!shop.get("storefront_access_token").equals(request.header("X-Shopify-Storefront-Access-Token"))) {
            return new StubServer.Response(401, Map.of("errors", List.of(Map.of("message", "Unauthorized"))));
        }
        List<Object> errors = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            String query = (String) ((Map<String, Object>) Json.parse(request.body)).get("query");
            GraphQL.Operation operation = GraphQL.parse(query);
            answer.put("data", GraphQL.execute(operation.selections, root(operation), errors));
        } catch (GraphQL.Error e) {
            errors.add(Map.of("message", e.getMessage()));
        }
        if (!errors.isEmpty()) {
            answer.put("errors", errors);
        }
        return new StubServer.Response(200, answer);
    }

    private Map<String, Object> root(GraphQL.Operation operation) {
        Map<String, Object> root = new LinkedHashMap<>();
        if (operation.type.equals("mutation")) {
            for (Part part : parts) {
                part.addMutationFields(root);
            }
            return root;
        }
        Map<String, Object> inContext = operation.directives.getOrDefault("inContext", Map.of());
        Object country = inContext.get("country");
        root.put("localization", (GraphQL.Resolver) args -> localization(country == null ? null : country.toString()));
        for (Part part : parts) {
            part.addQueryFields(root, operation);
        }
        return root;
    }

    /** The shop's countries, and the one the request is in: its @inContext country, else the shop's. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> localization(String countryCode) {
        List<Object> countries = (List<Object>) data.get("countries");
        Map<String, Object> country = find(countries, countryCode);
        Map<String, Object> localization = new LinkedHashMap<>();
        localization.put("availableCountries", countries);
        localization.put("country", country != null ? country : find(countries, (String) shop.get("country")));
        return localization;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(List<Object> countries, String isoCode) {
        for (Object country : countries) {
            if (((Map<String, Object>) country).get("isoCode").equals(isoCode)) {
                return (Map<String, Object>) country;
            }
        }
        return null;
    }
}
