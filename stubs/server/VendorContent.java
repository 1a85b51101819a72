// Part of the replacement server (stubs/server): the content part's answers on the integration
// vendors' host (VendorApi) and the app backend (AppBackendApi). The shop is the request's
// "x-plobal-shop-url" header, or its "shop" parameter.
//   reviews: GET ?page&per_page&product_id&access_token a page of the product's reviews, newest
//     first, with the published ones' bottomline; the reviews are published ones and, with an
//     access token, its reviewer's own; POST a review (pending publication) and answer the
//     reviewer's access token.
//   limespot/authenticate {api_key}: a bearer token; limespot/users, activity-logs and
//     recommendations {type, user_id, product_id} with it (Related and the like: the product's
//     type and tags; RecentViews: the user's logged products; YouMayLike: products like those;
//     NewArrival: newest; Popular: most logged).
//   klaviyo/identify and klaviyo/track with the shop's public key as "token".
//   local-delivery/time-slots?shop: the next open days with their slots.
//   qr-code?code (app backend): what a scanned code leads to.
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class VendorContent {
    private final Map<String, Object> data;

    VendorContent(Map<String, Object> data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    private <T> T state(String key, T empty) {
        return (T) data.computeIfAbsent(key, k -> empty);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> shopSettings(String part, String shop) {
        return (Map<String, Object>) ((Map<String, Object>) data.get(part)).get(shop);
    }

    private static StubServer.Response error(int status, String message) {
        return new StubServer.Response(status, Map.of("status", Map.of("code", status, "message", message)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(StubServer.Request request) {
        return (Map<String, Object>) Json.parse(request.body);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> products() {
        return (List<Map<String, Object>>) (List<?>) data.get("products");
    }

    // ---- reviews

    @SuppressWarnings("unchecked")
    StubServer.Response reviews(StubServer.Request request) {
        Map<String, Object> shop = (Map<String, Object>) data.get("shop");
        if (!shop.get("domain").equals(request.header("x-plobal-shop-url"))) {
            return error(401, "Unknown shop");
        }
        if (request.header("x-plobal-integration") == null || request.header("x-plobal-integration").isEmpty()) {
            return error(400, "No reviews integration named");
        }
        List<Map<String, Object>> reviews = (List<Map<String, Object>>) (List<?>) data.get("reviews");
        Map<String, Object> tokens = state("review_tokens", new LinkedHashMap<>());
        if (request.method.equals("POST")) {
            Map<String, Object> review = body(request);
            Object score = review.get("review_score");
            if (isBlank(review.get("sku")) || isBlank(review.get("email")) || isBlank(review.get("review_content"))
                    || !(score instanceof Number) || ((Number) score).intValue() < 1 || ((Number) score).intValue() > 5) {
                return error(422, "sku, email, review_content and a review_score of 1 to 5 are required");
            }
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("id", String.valueOf(9100 + reviews.size() + 1));
            stored.put("product_id", review.get("sku"));
            stored.put("score", ((Number) score).intValue());
            stored.put("votes_up", 0);
            stored.put("votes_down", 0);
            stored.put("title", review.get("review_title"));
            stored.put("content", review.get("review_content"));
            stored.put("created_at", Instant.now().toString());
            stored.put("display_name", review.get("display_name"));
            stored.put("email", review.get("email"));
            stored.put("published", false);
            reviews.add(stored);
            String token = tokens.entrySet().stream().filter(e -> e.getValue().equals(review.get("email")))
                    .map(Map.Entry::getKey).findFirst().orElse("review-token-" + (tokens.size() + 1));
            tokens.put(token, review.get("email"));
            return new StubServer.Response(200, Map.of("status", Map.of("code", 200, "message", "Review submitted"),
                    "access_token", token, "review", Map.of("id", stored.get("id"), "published", false)));
        }
        Map<String, String> query = VendorApi.query(request);
        String productId = query.get("product_id");
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        Object reviewer = tokens.get(query.getOrDefault("access_token", ""));
        List<Map<String, Object>> shown = new ArrayList<>();
        int published = 0;
        int total = 0;
        for (Map<String, Object> review : reviews) {
            boolean isPublished = Boolean.TRUE.equals(review.get("published"));
            if (review.get("product_id").equals(productId)) {
                if (isPublished) {
                    published++;
                    total += ((Number) review.get("score")).intValue();
                }
                if (isPublished || (reviewer != null && reviewer.equals(review.get("email")))) {
                    shown.add(review);
                }
            }
        }
        shown.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("created_at")).reversed());
        List<Object> pageOfReviews = new ArrayList<>();
        for (Map<String, Object> r : shown.subList(Math.min(shown.size(), (page - 1) * perPage), Math.min(shown.size(), page * perPage))) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : List.of("id", "score", "votes_up", "votes_down", "content", "title", "created_at", "product_id")) {
                out.put(key, r.get(key));
            }
            out.put("user", Map.of("display_name", r.get("display_name")));
            pageOfReviews.add(out);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("pagination", Map.of("page", page, "per_page", perPage, "total", shown.size()));
        response.put("bottomline", Map.of("total_review", published,
                "average_score", published == 0 ? 0 : Math.round(total * 10.0 / published) / 10.0));
        response.put("reviews", pageOfReviews);
        return new StubServer.Response(200, Map.of("status", Map.of("code", 200, "message", "OK"), "response", response));
    }

    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    // ---- LimeSpot

    StubServer.Response limeSpot(StubServer.Request request) {
        String shop = request.header("x-plobal-shop-url");
        Map<String, Object> settings = shopSettings("limespot", shop);
        if (settings == null || !request.method.equals("POST")) {
            return error(404, "No LimeSpot store for this shop");
        }
        Map<String, Object> body = body(request);
        Map<String, Object> tokens = state("limespot_tokens", new LinkedHashMap<>());
        String path = request.path.substring("/limespot/".length());
        if (path.equals("authenticate")) {
            if (!settings.get("api_key").equals(body.get("api_key"))) {
                return error(401, "Invalid api_key");
            }
            String token = "limespot-token-" + (tokens.size() + 1);
            tokens.put(token, shop);
            return new StubServer.Response(200, Map.of("access_token", token, "token_type", "Bearer"));
        }
        String authorization = Objects.toString(request.header("Authorization"), "");
        if (!shop.equals(tokens.get(authorization.replaceFirst("^Bearer ", "")))) {
            return error(401, "Invalid or missing bearer token");
        }
        List<Map<String, Object>> logs = state("limespot_activity", new ArrayList<>());
        switch (path) {
            case "users":
                state("limespot_users", new LinkedHashMap<String, Object>()).put(String.valueOf(body.get("user_id")), body);
                return new StubServer.Response(200, Map.of("user_id", body.get("user_id")));
            case "activity-logs":
                if (isBlank(body.get("user_id")) || isBlank(body.get("event")) || isBlank(body.get("product_id"))) {
                    return error(422, "user_id, event and product_id are required");
                }
                logs.add(body);
                return new StubServer.Response(200, Map.of("logged", true));
            case "recommendations":
                List<String> ids = recommend(String.valueOf(body.get("type")), body.get("user_id"), body.get("product_id"), logs);
                if (ids == null) {
                    return error(400, "Unknown recommendation type");
                }
                int max = ((Number) settings.get("max_results")).intValue();
                return new StubServer.Response(200, Map.of("type", body.get("type"), "product_ids", ids.subList(0, Math.min(max, ids.size()))));
            default:
                return error(404, "No such endpoint");
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> recommend(String type, Object user, Object productId, List<Map<String, Object>> logs) {
        List<Map<String, Object>> products = products();
        LinkedHashSet<String> logged = new LinkedHashSet<>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).get("user_id").equals(user)) {
                logged.add(String.valueOf(logs.get(i).get("product_id")));
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<>(products);
        switch (type) {
            case "Related":
            case "Upsell":
            case "CrossSell":
            case "BoughtTogether":
                Map<String, Object> base = products.stream().filter(p -> StorefrontCatalogue.number(p.get("id")).equals(productId)).findFirst().orElse(null);
                if (base == null) {
                    return new ArrayList<>();
                }
                ranked.removeIf(p -> p == base || likeness(p, List.of(base)) == 0);
                ranked.sort(Comparator.comparing(p -> -likeness(p, List.of(base))));
                break;
            case "RecentViews":
                return new ArrayList<>(logged);
            case "YouMayLike":
                List<Map<String, Object>> seen = new ArrayList<>(products);
                seen.removeIf(p -> !logged.contains(StorefrontCatalogue.number(p.get("id"))));
                ranked.removeIf(p -> seen.contains(p) || likeness(p, seen) == 0);
                ranked.sort(Comparator.comparing(p -> -likeness(p, seen)));
                break;
            case "NewArrival":
                ranked.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("createdAt")).reversed());
                break;
            case "Popular":
                ranked.sort(Comparator.comparing(p -> -logs.stream().filter(l -> l.get("product_id").equals(StorefrontCatalogue.number(p.get("id")))).count()));
                break;
            default:
                return null;
        }
        List<String> ids = new ArrayList<>();
        ranked.forEach(p -> ids.add(StorefrontCatalogue.number(p.get("id"))));
        return ids;
    }

    /** How much a product is like the given ones: 2 for each of the same type, 1 for each shared tag. */
    @SuppressWarnings("unchecked")
    private static int likeness(Map<String, Object> product, List<Map<String, Object>> others) {
        int score = 0;
        for (Map<String, Object> other : others) {
            score += Objects.equals(product.get("productType"), other.get("productType")) ? 2 : 0;
            for (Object tag : (List<Object>) product.get("tags")) {
                score += ((List<Object>) other.get("tags")).contains(tag) ? 1 : 0;
            }
        }
        return score;
    }

    // ---- Klaviyo

    StubServer.Response klaviyo(StubServer.Request request) {
        Map<String, Object> settings = shopSettings("klaviyo", request.header("x-plobal-shop-url"));
        Map<String, Object> body = body(request);
        if (settings == null || !settings.get("public_key").equals(body.get("token"))) {
            return error(401, "Invalid public key");
        }
        switch (request.method + " " + request.path) {
            case "POST /klaviyo/identify":
                Map<String, Object> properties = (Map<String, Object>) body.get("properties");
                Object person = properties == null ? null : properties.getOrDefault("$email", properties.get("$anonymous"));
                if (isBlank(person)) {
                    return error(422, "properties need $email or $anonymous");
                }
                state("klaviyo_profiles", new LinkedHashMap<String, Object>()).put(person.toString(), properties);
                return new StubServer.Response(200, Map.of("status", 1));
            case "POST /klaviyo/track":
                if (isBlank(body.get("event")) || !(body.get("customer_properties") instanceof Map)) {
                    return error(422, "event and customer_properties are required");
                }
                state("klaviyo_events", new ArrayList<>()).add(body);
                return new StubServer.Response(200, Map.of("status", 1));
            default:
                return error(404, "No such endpoint");
        }
    }

    // ---- local delivery

    @SuppressWarnings("unchecked")
    StubServer.Response timeSlots(StubServer.Request request) {
        Map<String, Object> settings = shopSettings("local_delivery", VendorApi.query(request).get("shop"));
        if (settings == null) {
            return error(404, "No local delivery for this shop");
        }
        List<Object> closed = (List<Object>) settings.get("closed_on");
        List<Object> days = new ArrayList<>();
        for (LocalDate day = LocalDate.now().plusDays(1); days.size() < ((Number) settings.get("days_ahead")).intValue(); day = day.plusDays(1)) {
            DayOfWeek weekday = day.getDayOfWeek();
            if (!closed.contains(weekday.name())) {
                days.add(Map.of("date", day.toString(), "weekday", weekday.name(), "slots", settings.get("slots")));
            }
        }
        return new StubServer.Response(200, Map.of("days", days));
    }

    // ---- QR codes (app backend)

    @SuppressWarnings("unchecked")
    Map<String, Object> qrCode(String code) {
        for (Object entry : (List<Object>) data.get("qr_codes")) {
            Map<String, Object> qr = (Map<String, Object>) entry;
            if (qr.get("code").equals(code)) {
                Map<String, Object> target = new LinkedHashMap<>();
                target.put("type", qr.get("type"));
                target.put("id", qr.get("type").equals("product") || qr.get("type").equals("collection") ? StorefrontCatalogue.number(qr.get("id")) : qr.get("id"));
                for (String list : List.of("products", "collections", "pages")) {
                    for (Object item : (List<Object>) data.get(list)) {
                        Map<String, Object> m = (Map<String, Object>) item;
                        if (qr.get("id").equals(m.get("id")) || qr.get("id").equals(m.get("handle"))) {
                            target.put("title", m.get("title"));
                        }
                    }
                }
                return target;
            }
        }
        return null;
    }
}
