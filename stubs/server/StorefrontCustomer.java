// Part of the replacement server (stubs/server): the Storefront API's root fields for customers, their addresses and orders.
// Query: customer(customerAccessToken) with its details, default address, addresses and orders (connections with
// cursors). Mutations: customerAccessTokenCreate / Renew, customerCreate, customerRecover, customerAddressCreate /
// Update / Delete, customerDefaultAddressUpdate. A wrong password, a blank or taken email, an unknown or expired token
// and an unknown address are refused with the API's user errors.
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class StorefrontCustomer implements StorefrontApi.Part {
    private static final List<String> ADDRESS_FIELDS = List.of("firstName", "lastName", "company", "address1",
            "address2", "city", "province", "country", "zip", "phone");
    private static final int TOKEN_DAYS = 30;

    private final Map<String, Object> data;
    private int nextId = 9000;

    StorefrontCustomer(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void addQueryFields(Map<String, Object> root, GraphQL.Operation operation) {
        root.put("customer", (GraphQL.Resolver) args -> {
            Map<String, Object> customer = byToken(args.get("customerAccessToken"));
            return customer == null ? null : customerView(customer);
        });
    }

    @Override
    public void addMutationFields(Map<String, Object> root) {
        root.put("customerAccessTokenCreate", (GraphQL.Resolver) args -> tokenCreate(input(args)));
        root.put("customerAccessTokenRenew", (GraphQL.Resolver) args -> tokenRenew(args.get("customerAccessToken")));
        root.put("customerCreate", (GraphQL.Resolver) args -> customerCreate(input(args)));
        root.put("customerRecover", (GraphQL.Resolver) args -> customerRecover(args.get("email")));
        root.put("customerAddressCreate", (GraphQL.Resolver) args -> addressWrite(args, null));
        root.put("customerAddressUpdate", (GraphQL.Resolver) args -> addressWrite(args, args.get("id")));
        root.put("customerAddressDelete", (GraphQL.Resolver) this::addressDelete);
        root.put("customerDefaultAddressUpdate", (GraphQL.Resolver) this::defaultAddressUpdate);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> input(Map<String, Object> args) {
        return (Map<String, Object>) args.get("input");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private Map<String, Object> byEmail(Object email) {
        for (Map<String, Object> customer : list("customers")) {
            if (String.valueOf(customer.get("email")).equalsIgnoreCase(String.valueOf(email))) {
                return customer;
            }
        }
        return null;
    }

    /** The customer of a token that exists and has not expired (the customers' list may have lost it). */
    private Map<String, Object> byToken(Object accessToken) {
        Map<String, Object> token = liveToken(accessToken);
        if (token != null) {
            for (Map<String, Object> customer : list("customers")) {
                if (customer.get("id").equals(token.get("customer"))) {
                    return customer;
                }
            }
        }
        return null;
    }

    private Map<String, Object> liveToken(Object accessToken) {
        for (Map<String, Object> token : list("customer_access_tokens")) {
            if (token.get("accessToken").equals(accessToken)
                    && Instant.parse((String) token.get("expiresAt")).isAfter(Instant.now())) {
                return token;
            }
        }
        return null;
    }

    private Map<String, Object> newToken(Object customerId) {
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        token.put("customer", customerId);
        token.put("expiresAt", Instant.now().plus(TOKEN_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        list("customer_access_tokens").add(token);
        Map<String, Object> view = new LinkedHashMap<>(token);
        view.remove("customer");
        return view;
    }

    private static Map<String, Object> error(String code, List<String> field, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("field", field);
        error.put("message", message);
        return error;
    }

    /** A payload: its value field, and its user errors (refused: the value is null). */
    private static Map<String, Object> payload(String name, Object value, String errorsName, Map<String, Object> error) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put(name, error == null ? value : null);
        payload.put(errorsName, error == null ? List.of() : List.of(error));
        return payload;
    }

    private Map<String, Object> tokenCreate(Map<String, Object> input) {
        Map<String, Object> customer = byEmail(input.get("email"));
        if (customer == null || !customer.get("password").equals(input.get("password"))) {
            return payload("customerAccessToken", null, "customerUserErrors",
                    error("UNIDENTIFIED_CUSTOMER", null, "Unidentified customer"));
        }
        return payload("customerAccessToken", newToken(customer.get("id")), "customerUserErrors", null);
    }

    private Map<String, Object> tokenRenew(Object accessToken) {
        Map<String, Object> token = liveToken(accessToken);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("field", List.of("customerAccessToken"));
        error.put("message", "Access token does not exist");
        if (token == null) {
            return payload("customerAccessToken", null, "userErrors", error);
        }
        list("customer_access_tokens").remove(token);
        return payload("customerAccessToken", newToken(token.get("customer")), "userErrors", null);
    }

    private Map<String, Object> customerCreate(Map<String, Object> input) {
        // Only a blank email is refused here; the Storefront API also rejects a malformed email
        // and a password that is missing or too short.
        if (java.util.Objects.toString(input.get("email"), "").isBlank()) {
            return payload("customer", null, "customerUserErrors", error("INVALID", List.of("input", "email"), "Email is invalid"));
        }
        if (byEmail(input.get("email")) != null) {
            return payload("customer", null, "customerUserErrors",
                    error("TAKEN", List.of("input", "email"), "Email has already been taken"));
        }
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("id", "gid://shopify/Customer/" + nextId++);
        for (String field : List.of("email", "firstName", "lastName", "password", "phone", "acceptsMarketing")) {
            customer.put(field, input.get(field));
        }
        customer.put("tags", new ArrayList<>());
        customer.put("defaultAddress", null);
        customer.put("addresses", new ArrayList<>());
        customer.put("orders", new ArrayList<>());
        list("customers").add(customer);
        return payload("customer", customerView(customer), "customerUserErrors", null);
    }

    /** Sends (records) the password-reset email of a known customer. */
    private Map<String, Object> customerRecover(Object email) {
        if (byEmail(email) == null) {
            return Map.of("customerUserErrors",
                    List.of(error("UNIDENTIFIED_CUSTOMER", List.of("email"), "Could not find customer")));
        }
        list("password_reset_emails").add(Map.of("email", email, "sentAt", Instant.now().toString()));
        return Map.of("customerUserErrors", List.of());
    }

    private static Map<String, Object> tokenError() {
        return error("INVALID", List.of("customerAccessToken"), "Customer access token is invalid");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> addresses(Map<String, Object> customer) {
        return (List<Map<String, Object>>) customer.get("addresses");
    }

    private static Map<String, Object> addressById(Map<String, Object> customer, Object id) {
        for (Map<String, Object> address : addresses(customer)) {
            if (address.get("id").equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** Creates (id null) or updates an address; a customer's first address becomes the default one. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> addressWrite(Map<String, Object> args, Object id) {
        Map<String, Object> customer = byToken(args.get("customerAccessToken"));
        if (customer == null) {
            return payload("customerAddress", null, "customerUserErrors", tokenError());
        }
        Map<String, Object> address = id == null ? new LinkedHashMap<>() : addressById(customer, id);
        if (address == null) {
            return payload("customerAddress", null, "customerUserErrors",
                    error("NOT_FOUND", List.of("id"), "Address does not exist"));
        }
        Map<String, Object> input = (Map<String, Object>) args.get("address");
        if (id == null) {
            address.put("id", "gid://shopify/MailingAddress/" + nextId++);
            ADDRESS_FIELDS.forEach(field -> address.put(field, input.get(field)));
            addresses(customer).add(address);
            if (customer.get("defaultAddress") == null) {
                customer.put("defaultAddress", address.get("id"));
            }
        } else {
            input.forEach((field, value) -> {
                if (ADDRESS_FIELDS.contains(field)) {
                    address.put(field, value);
                }
            });
        }
        return payload("customerAddress", address, "customerUserErrors", null);
    }

    /** Deletes an address; when it was the default one, the first address left becomes the default. */
    private Map<String, Object> addressDelete(Map<String, Object> args) {
        Map<String, Object> customer = byToken(args.get("customerAccessToken"));
        Map<String, Object> address = customer == null ? null : addressById(customer, args.get("id"));
        if (address == null) {
            return payload("deletedCustomerAddressId", null, "customerUserErrors", customer == null ? tokenError()
                    : error("NOT_FOUND", List.of("id"), "Address does not exist"));
        }
        addresses(customer).remove(address);
        if (address.get("id").equals(customer.get("defaultAddress"))) {
            customer.put("defaultAddress", addresses(customer).isEmpty() ? null : addresses(customer).get(0).get("id"));
        }
        return payload("deletedCustomerAddressId", address.get("id"), "customerUserErrors", null);
    }

    private Map<String, Object> defaultAddressUpdate(Map<String, Object> args) {
        Map<String, Object> customer = byToken(args.get("customerAccessToken"));
        Map<String, Object> address = customer == null ? null : addressById(customer, args.get("addressId"));
        if (address == null) {
            return payload("customer", null, "customerUserErrors", customer == null ? tokenError()
                    : error("NOT_FOUND", List.of("addressId"), "Address does not exist"));
        }
        customer.put("defaultAddress", address.get("id"));
        return payload("customer", customerView(customer), "customerUserErrors", null);
    }

    private Map<String, Object> customerView(Map<String, Object> customer) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : List.of("id", "email", "firstName", "lastName", "phone", "tags", "acceptsMarketing")) {
            view.put(field, customer.get(field));
        }
        view.put("defaultAddress", addressById(customer, customer.get("defaultAddress")));
        view.put("addresses", (GraphQL.Resolver) args -> connection(addresses(customer), args));
        view.put("orders", (GraphQL.Resolver) args -> orders(customer, args));
        return view;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> orders(Map<String, Object> customer, Map<String, Object> args) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : (List<Map<String, Object>>) customer.get("orders")) {
            orders.add(orderView(order));
        }
        // Only the sort key PROCESSED_AT reorders the orders, leaving any other key in stored
        // order, whereas the Storefront API also sorts by ID and TOTAL_PRICE.
        if (args.get("sortKey") != null && args.get("sortKey").toString().equals("PROCESSED_AT")) {
            orders.sort((a, b) -> ((String) a.get("processedAt")).compareTo((String) b.get("processedAt")));
        }
        if (Boolean.TRUE.equals(args.get("reverse"))) {
            java.util.Collections.reverse(orders);
        }
        return connection(orders, args);
    }

    /** A connection over items: the first "first" ones after the cursor "after" (an item's id, base64). */
    private static Map<String, Object> connection(List<Map<String, Object>> items, Map<String, Object> args) {
        int start = 0;
        if (args.get("after") != null) {
            String after = new String(Base64.getDecoder().decode((String) args.get("after")), StandardCharsets.UTF_8);
            while (start < items.size() && !items.get(start).get("id").equals(after)) {
                start++;
            }
            start++;
        }
        int end = args.get("first") == null ? items.size() : Math.min(items.size(), start + ((BigDecimal) args.get("first")).intValue());
        List<Map<String, Object>> edges = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Map<String, Object> edge = new LinkedHashMap<>();
            edge.put("cursor", Base64.getEncoder().encodeToString(
                    String.valueOf(items.get(i).get("id")).getBytes(StandardCharsets.UTF_8)));
            edge.put("node", items.get(i));
            edges.add(edge);
        }
        Map<String, Object> connection = new LinkedHashMap<>();
        connection.put("edges", edges);
        connection.put("pageInfo", Map.of("hasNextPage", end < items.size(), "hasPreviousPage", start > 0));
        return connection;
    }

    private static Map<String, Object> money(BigDecimal amount, Object currencyCode) {
        return Map.of("amount", amount.setScale(2).toPlainString(), "currencyCode", currencyCode);
    }

    /** An order as the API shows it: its totals computed from its line items, discount, shipping and tax. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> orderView(Map<String, Object> order) {
        Object currency = order.get("currencyCode");
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : List.of("id", "orderNumber", "processedAt", "currencyCode", "financialStatus", "fulfillmentStatus")) {
            view.put(field, order.get(field));
        }
        view.put("name", "#" + order.get("orderNumber"));
        BigDecimal subtotal = BigDecimal.ZERO;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) order.get("lineItems")) {
            BigDecimal total = new BigDecimal((String) item.get("price")).multiply((BigDecimal) item.get("quantity"));
            subtotal = subtotal.add(total);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("id", order.get("id") + "/" + lines.size());
            line.put("title", item.get("title"));
            line.put("quantity", item.get("quantity"));
            line.put("variant", item.get("variant"));
            line.put("originalTotalPrice", money(total, currency));
            lines.add(line);
        }
        subtotal = subtotal.subtract(new BigDecimal((String) order.getOrDefault("totalDiscounts", "0")));
        BigDecimal shipping = new BigDecimal((String) order.get("totalShippingPrice"));
        BigDecimal tax = new BigDecimal((String) order.get("totalTax"));
        view.put("subtotalPriceV2", money(subtotal, currency));
        view.put("totalShippingPriceV2", money(shipping, currency));
        view.put("totalTaxV2", money(tax, currency));
        view.put("totalPriceV2", money(subtotal.add(shipping).add(tax), currency));
        view.put("lineItems", (GraphQL.Resolver) args -> connection(lines, args));
        List<Object> fulfillments = (List<Object>) order.get("successfulFulfillments");
        view.put("successfulFulfillments", (GraphQL.Resolver) args -> args.get("first") == null ? fulfillments
                : fulfillments.subList(0, Math.min(fulfillments.size(), ((BigDecimal) args.get("first")).intValue())));
        return view;
    }
}
