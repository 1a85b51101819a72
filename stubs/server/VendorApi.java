// Part of the replacement server (stubs/server): the integration vendors' API, https://api.vendor.example.
// variant-image-automator/config?shop= and swatch-king/config?shop=: that shop's settings of
// data "vendor_integrations". reviews, limespot/*, klaviyo/*, local-delivery/time-slots: see
// VendorContent.
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class VendorApi implements StubServer.Api {
    private final Map<String, Object> data;

    VendorApi(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals("api.vendor.example");
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        Map<String, Object> integrations = (Map<String, Object>) data.get("vendor_integrations");
        String endpoint = request.method + " " + request.path;
        switch (endpoint) {
            case "GET /variant-image-automator/config":
                return shopSettings((Map<String, Object>) integrations.get("variant_image_automator"), request);
            case "GET /swatch-king/config":
                return shopSettings((Map<String, Object>) integrations.get("swatch_king"), request);
            case "GET /reviews":
            case "POST /reviews":
                return new VendorContent(data).reviews(request);
            case "GET /local-delivery/time-slots":
                return new VendorContent(data).timeSlots(request);
            case "POST /fulfillment-service/read-fulfillment":
                return fulfillments(request);
            default:
                if (request.path.startsWith("/limespot/")) {
                    return new VendorContent(data).limeSpot(request);
                }
                if (request.path.startsWith("/klaviyo/")) {
                    return new VendorContent(data).klaviyo(request);
                }
                return new StubServer.Response(404, Map.of("error", "no such endpoint"));
        }
    }

    /** The fulfillment service's records of the body's json_data.order_id at the query's store (data "fulfillments"). */
    @SuppressWarnings("unchecked")
    private StubServer.Response fulfillments(StubServer.Request request) {
        if (!((Map<String, Object>) data.get("shop")).get("domain").equals(query(request).get("store"))) {
            return new StubServer.Response(404, Map.of("error", "unknown store"));
        }
        Object order = ((Map<String, Object>) ((Map<String, Object>) Json.parse(request.body)).get("json_data")).get("order_id");
        java.util.List<Object> found = new java.util.ArrayList<>();
        for (Object entry : (java.util.List<Object>) data.get("fulfillments")) {
            Map<String, Object> fulfillment = new LinkedHashMap<>((Map<String, Object>) entry);
            if (String.valueOf(order).equals(fulfillment.remove("order_id"))) {
                found.add(fulfillment);
            }
        }
        return new StubServer.Response(200, Map.of("fulfillments", found));
    }

    private static StubServer.Response shopSettings(Map<String, Object> byShop, StubServer.Request request) {
        Object settings = byShop.get(query(request).get("shop"));
        return settings == null ? new StubServer.Response(404, Map.of("error", "unknown shop"))
                : new StubServer.Response(200, settings);
    }

    /** The request's query parameters, decoded. */
    static Map<String, String> query(StubServer.Request request) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                String[] kv = pair.split("=", 2);
                parameters.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }
}
