// Part of the replacement server (stubs/server): the Storefront API's root fields for checkouts and carts.
// Query cart(id); mutations cartCreate, cartLinesAdd/Update/Remove, checkoutCreate,
// checkoutLineItemsReplace, checkoutShippingAddressUpdateV2, checkoutAttributesUpdateV2,
// checkoutDiscountCodeApplyV2/Remove, checkoutGiftCardsAppend/RemoveV2, checkoutShippingLineUpdate,
// checkoutCompleteWithTokenizedPaymentV3 and checkoutCompleteWithCreditCardV2 (paid only when the
// payment processor of PaymentsApi approves). Prices, stock and selling plans come from data "products";
// discount codes, gift cards, shipping zones (their rates and tax) from data "discount_codes",
// "gift_cards", "shipping_zones". Carts and checkouts live in the state (data "carts", "checkouts") for
// the run; a paid checkout takes its items from stock and its amounts from the gift cards, and becomes an
// order (data "checkout_orders") that the customer of the checkout's email lists among their orders.
// backend() answers the app backend's calls about them (AppBackendApi), page() the checkout's web page.
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the cart and checkout fields against the shared data map: every mutation runs its
 * change through cartChange or checkoutChange, which turn a thrown GraphQL.Error into a user error
 * and then return a view rebuilt from the stored map, so subtotals, discounts, tax, shipping and
 * amount due are worked out again on each read rather than stored; completing a paid checkout is
 * the only step that changes stock, gift-card balances and the order lists.
 */
final class StorefrontCheckout implements StorefrontApi.Part {
    private static final String VARIANT = "gid://shopify/ProductVariant/";
    private final Map<String, Object> data;

    StorefrontCheckout(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void addQueryFields(Map<String, Object> root, GraphQL.Operation operation) {
        root.put("cart", (GraphQL.Resolver) args -> {
            Map<String, Object> cart = state(data, "carts").get(String.valueOf(args.get("id")));
            return cart == null ? null : cartView(cart);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addMutationFields(Map<String, Object> root) {
        root.put("cartCreate", (GraphQL.Resolver) args -> {
            Map<String, Object> input = (Map<String, Object>) args.get("input");
            Map<String, Object> cart = new LinkedHashMap<>();
            String token = token();
            cart.put("id", "gid://shopify/Cart/" + token);
            cart.put("checkoutUrl", "https://" + shopDomain() + "/cart/c/" + token);
            cart.put("lines", new ArrayList<>());
            cart.put("discountCodes", input.getOrDefault("discountCodes", List.of()));
            cart.put("note", input.get("note"));
            cart.put("attributes", input.getOrDefault("attributes", List.of()));
            return cartChange(cart, () -> {
                addLines(cart, (List<Object>) input.getOrDefault("lines", List.of()));
                state(data, "carts").put((String) cart.get("id"), cart);
            });
        });
        root.put("cartLinesAdd", (GraphQL.Resolver) args -> cartChange(cart(args),
                () -> addLines(cart(args), (List<Object>) args.get("lines"))));
        root.put("cartLinesUpdate", (GraphQL.Resolver) args -> cartChange(cart(args), () -> {
            for (Object update : (List<Object>) args.get("lines")) {
                Map<String, Object> line = cartLine(cart(args), ((Map<String, Object>) update).get("id"));
                line.put("quantity", clamp(variant((String) line.get("merchandiseId")),
                        ((BigDecimal) ((Map<String, Object>) update).get("quantity")).intValue()));
            }
            lines(cart(args)).removeIf(line -> (int) ((Map<String, Object>) line).get("quantity") <= 0);
        }));
        root.put("cartLinesRemove", (GraphQL.Resolver) args -> cartChange(cart(args), () -> {
            for (Object id : (List<Object>) args.get("lineIds")) {
                lines(cart(args)).remove(cartLine(cart(args), id));
            }
        }));
        root.put("checkoutCreate", (GraphQL.Resolver) args -> {
            Map<String, Object> input = (Map<String, Object>) args.get("input");
            Map<String, Object> checkout = new LinkedHashMap<>();
            String token = token();
            checkout.put("id", "gid://shopify/Checkout/" + token);
            checkout.put("webUrl", "https://" + shopDomain() + "/checkouts/" + token);
            checkout.put("email", input.get("email"));
            checkout.put("note", input.get("note"));
            checkout.put("customAttributes", input.getOrDefault("customAttributes", List.of()));
            checkout.put("shippingAddress", input.get("shippingAddress"));
            checkout.put("discountCodes", new ArrayList<>());
            checkout.put("giftCards", new ArrayList<>());
            return checkoutChange(checkout, () -> {
                checkout.put("lines", checkoutLines((List<Object>) input.getOrDefault("lineItems", List.of())));
                state(data, "checkouts").put((String) checkout.get("id"), checkout);
            });
        });
        root.put("checkoutLineItemsReplace", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            checkout(args).put("lines", checkoutLines((List<Object>) args.get("lineItems")));
            checkout(args).remove("shippingLine");
        }));
        root.put("checkoutShippingAddressUpdateV2", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            checkout(args).put("shippingAddress", args.get("shippingAddress"));
            checkout(args).remove("shippingLine");
        }));
        root.put("checkoutAttributesUpdateV2", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            Map<String, Object> input = (Map<String, Object>) args.get("input");
            for (String key : List.of("customAttributes", "note")) {
                if (input.containsKey(key)) {
                    checkout(args).put(key, input.get(key));
                }
            }
        }));
        root.put("checkoutDiscountCodeApplyV2", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            Map<String, Object> code = find("discount_codes", "code", String.valueOf(args.get("discountCode")));
            if (code == null || subtotal(checkout(args)).compareTo(money(code.get("minimum_subtotal"))) < 0) {
                throw new GraphQL.Error("Discount code Unable to find a valid discount matching the code entered");
            }
            checkout(args).put("discountCodes", List.of(code.get("code")));
        }));
        root.put("checkoutDiscountCodeRemove", (GraphQL.Resolver) args -> checkoutChange(checkout(args),
                () -> checkout(args).put("discountCodes", List.of())));
        root.put("checkoutGiftCardsAppend", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            List<Object> cards = new ArrayList<>((List<Object>) checkout(args).get("giftCards"));
            for (Object code : (List<Object>) args.get("giftCardCodes")) {
                Map<String, Object> card = find("gift_cards", "code", String.valueOf(code));
                if (card == null || money(card.get("balance")).signum() <= 0) {
                    throw new GraphQL.Error("Gift card code is invalid");
                }
                cards.add(card.get("id"));
            }
            checkout(args).put("giftCards", cards);
        }));
        root.put("checkoutGiftCardRemoveV2", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            if (!((List<Object>) checkout(args).get("giftCards")).remove(String.valueOf(args.get("appliedGiftCardId")))) {
                throw new GraphQL.Error("Gift card is not applied to this checkout");
            }
        }));
        root.put("checkoutShippingLineUpdate", (GraphQL.Resolver) args -> checkoutChange(checkout(args), () -> {
            String handle = String.valueOf(args.get("shippingRateHandle"));
            if (rate(checkout(args), handle) == null) {
                throw new GraphQL.Error("Shipping rate is not available for this checkout");
            }
            checkout(args).put("shippingLine", handle);
        }));
        root.put("checkoutCompleteWithTokenizedPaymentV3", (GraphQL.Resolver) args -> complete(args, null));
        root.put("checkoutCompleteWithCreditCardV2", (GraphQL.Resolver) args ->
                complete(args, String.valueOf(((Map<String, Object>) args.get("payment")).get("vaultId"))));
    }

    // ---- carts

    @SuppressWarnings("unchecked")
    private Map<String, Object> cart(Map<String, Object> args) {
        return state(data, "carts").get(String.valueOf(args.get("cartId")));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> lines(Map<String, Object> owner) {
        return (List<Object>) owner.get("lines");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> cartLine(Map<String, Object> cart, Object id) {
        for (Object line : lines(cart)) {
            if (((Map<String, Object>) line).get("id").equals(String.valueOf(id))) {
                return (Map<String, Object>) line;
            }
        }
        throw new GraphQL.Error("The merchandise line with id " + id + " does not exist.");
    }

    /** Adds each line's quantity to the cart's line of the same variant and selling plan, or makes one. */
    @SuppressWarnings("unchecked")
    private void addLines(Map<String, Object> cart, List<Object> inputs) {
        for (Object item : inputs) {
            Map<String, Object> input = (Map<String, Object>) item;
            String merchandiseId = String.valueOf(input.get("merchandiseId"));
            Object plan = input.get("sellingPlanId") == null ? null : String.valueOf(input.get("sellingPlanId"));
            Map<String, Object> variant = variant(merchandiseId);
            if (plan != null && sellingPlan((Map<String, Object>) variant.get("product"), (String) plan) == null) {
                throw new GraphQL.Error("The selling plan " + plan + " is not available for " + merchandiseId);
            }
            int quantity = input.get("quantity") == null ? 1 : ((BigDecimal) input.get("quantity")).intValue();
            Map<String, Object> line = null;
            for (Object existing : lines(cart)) {
                Map<String, Object> l = (Map<String, Object>) existing;
                if (l.get("merchandiseId").equals(merchandiseId) && java.util.Objects.equals(l.get("sellingPlanId"), plan)) {
                    line = l;
                }
            }
            if (line == null) {
                line = new LinkedHashMap<>();
                line.put("id", "gid://shopify/CartLine/" + token());
                line.put("merchandiseId", merchandiseId);
                line.put("sellingPlanId", plan);
                line.put("quantity", 0);
                lines(cart).add(line);
            }
            line.put("attributes", input.getOrDefault("attributes", List.of()));
            line.put("quantity", clamp(variant, (int) line.get("quantity") + quantity));
        }
    }

    /** A line holds no more than the stock of a variant for sale. */
    private static int clamp(Map<String, Object> variant, int quantity) {
        return Boolean.TRUE.equals(variant.get("availableForSale"))
                ? Math.min(quantity, ((BigDecimal) variant.get("quantityAvailable")).intValue()) : quantity;
    }

    /** Runs change on the cart; the payload has the cart, or the change's error as a user error (and no cart). */
    private Map<String, Object> cartChange(Map<String, Object> cart, Runnable change) {
        Map<String, Object> payload = new LinkedHashMap<>();
        List<Object> errors = userErrors(cart == null ? "The specified cart does not exist." : null, change);
        payload.put("cart", errors.isEmpty() ? cartView(cart) : null);
        payload.put("userErrors", errors);
        return payload;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> cartView(Map<String, Object> cart) {
        List<Object> edges = new ArrayList<>();
        BigDecimal subtotal = BigDecimal.ZERO;
        for (Object item : lines(cart)) {
            Map<String, Object> line = (Map<String, Object>) item;
            subtotal = subtotal.add(linePrice(line).multiply(BigDecimal.valueOf((int) line.get("quantity"))));
        }
        BigDecimal discount = BigDecimal.ZERO;
        List<Object> codes = new ArrayList<>();
        for (Object name : (List<Object>) cart.get("discountCodes")) {
            BigDecimal amount = discount(find("discount_codes", "code", String.valueOf(name)), subtotal);
            codes.add(Map.of("code", name, "applicable", amount.signum() > 0));
            discount = discount.add(amount);
        }
        for (Object item : lines(cart)) {
            Map<String, Object> line = (Map<String, Object>) item;
            BigDecimal lineTotal = linePrice(line).multiply(BigDecimal.valueOf((int) line.get("quantity")));
            List<Object> allocations = new ArrayList<>();
            if (discount.signum() > 0) {
                allocations.add(Map.of("discountedAmount", Map.of("amount",
                        text(discount.multiply(lineTotal).divide(subtotal, 2, RoundingMode.HALF_UP)))));
            }
            Map<String, Object> node = new LinkedHashMap<>(line);
            node.put("merchandise", merchandise(variant((String) line.get("merchandiseId"))));
            node.put("sellingPlanAllocation", line.get("sellingPlanId") == null ? null
                    : Map.of("sellingPlan", Map.of("id", line.get("sellingPlanId"))));
            node.put("discountAllocations", allocations);
            edges.add(Map.of("node", node));
        }
        Map<String, Object> view = new LinkedHashMap<>(cart);
        view.put("lines", Map.of("edges", edges));
        view.put("discountCodes", codes);
        return view;
    }

    /** A cart line's unit price: the variant's, less its selling plan's percentage. */
    @SuppressWarnings("unchecked")
    private BigDecimal linePrice(Map<String, Object> line) {
        Map<String, Object> variant = variant((String) line.get("merchandiseId"));
        if (line.get("sellingPlanId") != null) {
            return StorefrontCatalogue.planPrice(variant.get("price"),
                    sellingPlan((Map<String, Object>) variant.get("product"), (String) line.get("sellingPlanId")));
        }
        return money(variant.get("price"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sellingPlan(Map<String, Object> product, String id) {
        for (Object group : (List<Object>) product.getOrDefault("sellingPlanGroups", List.of())) {
            for (Object plan : (List<Object>) ((Map<String, Object>) group).get("sellingPlans")) {
                if (((Map<String, Object>) plan).get("id").equals(id)) {
                    return (Map<String, Object>) plan;
                }
            }
        }
        return null;
    }

    // ---- checkouts

    @SuppressWarnings("unchecked")
    private Map<String, Object> checkout(Map<String, Object> args) {
        return state(data, "checkouts").get(String.valueOf(args.get("checkoutId")));
    }

    /** The checkout's lines; a variant that is unknown, not for sale or short of stock is refused. */
    @SuppressWarnings("unchecked")
    private List<Object> checkoutLines(List<Object> inputs) {
        List<Object> lines = new ArrayList<>();
        for (Object item : inputs) {
            Map<String, Object> input = (Map<String, Object>) item;
            Map<String, Object> variant = variant(String.valueOf(input.get("variantId")));
            int quantity = ((BigDecimal) input.get("quantity")).intValue();
            if (!Boolean.TRUE.equals(variant.get("availableForSale"))
                    || quantity > ((BigDecimal) variant.get("quantityAvailable")).intValue()) {
                throw new GraphQL.Error("Not enough items available: " + variant.get("title"));
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("id", "gid://shopify/CheckoutLineItem/" + token());
            line.put("variantId", variant.get("id"));
            line.put("quantity", quantity);
            line.put("customAttributes", input.getOrDefault("customAttributes", List.of()));
            lines.add(line);
        }
        return lines;
    }

    /** Runs change on the checkout, which must exist and be unpaid; the payload has it, or the error. */
    private Map<String, Object> checkoutChange(Map<String, Object> checkout, Runnable change) {
        String refusal = checkout == null ? "Checkout does not exist"
                : checkout.get("completedAt") != null ? "Checkout is already completed." : null;
        List<Object> errors = userErrors(refusal, change);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("checkout", checkout == null ? null : checkoutView(checkout));
        payload.put("checkoutUserErrors", errors);
        payload.put("payment", null);
        return payload;
    }

    private static List<Object> userErrors(String refusal, Runnable change) {
        try {
            if (refusal != null) {
                throw new GraphQL.Error(refusal);
            }
            change.run();
            return List.of();
        } catch (GraphQL.Error e) {
            // Every user error here has the path ["input"] and no error code; in the Storefront
            // API a user error names the path of the argument at fault and carries an error code.
            return List.of(Map.of("field", List.of("input"), "message", e.getMessage()));
        }
    }

    /**
     * The checkout's amounts: subtotal, discount, shipping, tax, total, gift cards used (once paid,
     * what each paid) and payment due.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> checkoutView(Map<String, Object> checkout) {
        Map<String, Object> view = new LinkedHashMap<>(checkout);
        List<Object> edges = new ArrayList<>();
        for (Object item : lines(checkout)) {
            Map<String, Object> line = (Map<String, Object>) item;
            Map<String, Object> variant = variant((String) line.get("variantId"));
            Map<String, Object> node = new LinkedHashMap<>(line);
            node.put("title", ((Map<String, Object>) variant.get("product")).get("title"));
            node.put("variant", merchandise(variant));
            edges.add(Map.of("node", node));
        }
        BigDecimal subtotal = subtotal(checkout);
        BigDecimal discount = BigDecimal.ZERO;
        for (Object code : (List<Object>) checkout.get("discountCodes")) {
            discount = discount.add(discount(find("discount_codes", "code", (String) code), subtotal));
        }
        Map<String, Object> zone = zone(checkout);
        List<Object> rates = rates(checkout);
        Map<String, Object> shippingLine = rate(checkout, (String) checkout.get("shippingLine"));
        BigDecimal taxed = subtotal.subtract(discount);
        // Tax is one flat rate per shipping zone, applied to the subtotal after discounts, and
        // shipping is never taxed; Shopify works tax out from the shop's tax settings and the
        // buyer's address.
        BigDecimal tax = zone == null ? BigDecimal.ZERO : taxed.multiply(money(zone.get("tax"))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = taxed.add(tax).add(shippingLine == null ? BigDecimal.ZERO : money(shippingLine.get("price")));
        BigDecimal due = total;
        List<Object> cards = new ArrayList<>();
        Map<String, Object> paid = (Map<String, Object>) checkout.get("giftCardsPaid");
        for (Object id : (List<Object>) checkout.get("giftCards")) {
            Map<String, Object> card = find("gift_cards", "id", (String) id);
            BigDecimal used = paid != null ? money(paid.get(id)) : due.min(money(card.get("balance")));
            due = due.subtract(used);
            cards.add(Map.of("id", id, "lastCharacters", ((String) card.get("code")).substring(((String) card.get("code")).length() - 4),
                    "amountUsed", text(used), "balance", text(money(card.get("balance")))));
        }
        view.put("lineItems", Map.of("edges", edges));
        view.put("currencyCode", currency());
        view.put("requiresShipping", !lines(checkout).isEmpty());
        view.put("subtotalPrice", text(subtotal));
        view.put("totalTax", text(tax));
        view.put("totalPrice", text(total));
        view.put("paymentDue", text(checkout.get("completedAt") != null ? BigDecimal.ZERO : due));
        view.put("shippingLine", shippingLine);
        Map<String, Object> available = new LinkedHashMap<>();
        // Rates are always reported ready here, with the list null only while no shipping address
        // is set; in the Storefront API ready can be false on a first read, with shippingRates
        // null until Shopify has computed them, so clients poll.
        available.put("ready", true);
        available.put("shippingRates", checkout.get("shippingAddress") == null ? null : rates);
        view.put("availableShippingRates", available);
        view.put("appliedGiftCards", cards);
        view.put("completedAt", checkout.get("completedAt"));
        return view;
    }

    @SuppressWarnings("unchecked")
    private BigDecimal subtotal(Map<String, Object> checkout) {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (Object item : lines(checkout)) {
            Map<String, Object> line = (Map<String, Object>) item;
            subtotal = subtotal.add(money(variant((String) line.get("variantId")).get("price"))
                    .multiply(BigDecimal.valueOf((int) line.get("quantity"))));
        }
        return subtotal;
    }

    /** What a discount code takes off a subtotal: nothing below its minimum. */
    private static BigDecimal discount(Map<String, Object> code, BigDecimal subtotal) {
        if (code == null || subtotal.compareTo(money(code.get("minimum_subtotal"))) < 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal value = money(code.get("value"));
        return "percentage".equals(code.get("value_type"))
                ? subtotal.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP) : value.min(subtotal);
    }

    /** The shipping zone of the checkout's address (by country name or code), or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> zone(Map<String, Object> checkout) {
        Map<String, Object> address = (Map<String, Object>) checkout.get("shippingAddress");
        if (address == null) {
            return null;
        }
        String country = String.valueOf(address.get("country"));
        for (Object c : (List<Object>) data.get("countries")) {
            Map<String, Object> known = (Map<String, Object>) c;
            if (country.equalsIgnoreCase((String) known.get("name"))) {
                country = (String) known.get("isoCode");
            }
        }
        for (Object zone : (List<Object>) data.get("shipping_zones")) {
            if (((List<Object>) ((Map<String, Object>) zone).get("countries")).contains(country.toUpperCase())) {
                return (Map<String, Object>) zone;
            }
        }
        return null;
    }

    /** The zone's rates for the checkout; a rate is free from its free_above subtotal on. */
    @SuppressWarnings("unchecked")
    private List<Object> rates(Map<String, Object> checkout) {
        List<Object> rates = new ArrayList<>();
        Map<String, Object> zone = zone(checkout);
        for (Object r : zone == null ? List.of() : (List<Object>) zone.get("rates")) {
            Map<String, Object> rate = new LinkedHashMap<>((Map<String, Object>) r);
            Object freeAbove = rate.remove("free_above");
            if (freeAbove != null && subtotal(checkout).compareTo(money(freeAbove)) >= 0) {
                rate.put("price", "0.00");
            }
            rates.add(rate);
        }
        return rates;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> rate(Map<String, Object> checkout, String handle) {
        for (Object rate : rates(checkout)) {
            if (((Map<String, Object>) rate).get("handle").equals(handle)) {
                return (Map<String, Object>) rate;
            }
        }
        return null;
    }

    /**
     * Pays the checkout's amount due; the payment processor (PaymentsApi) declines unless a test
     * asked it to approve. A card payment needs a session of the card vault. Paid: the items leave
     * the stock, the gift cards give their amounts, and the checkout becomes an order, which the
     * customer of its email lists.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> complete(Map<String, Object> args, String vaultId) {
        Map<String, Object> checkout = checkout(args);
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("id", "gid://shopify/Payment/" + token());
        // The payment is reported ready as soon as the call returns because the charge below runs
        // synchronously; in the Storefront API payment processing is asynchronous and clients poll
        // the payment until it is ready.
        payment.put("ready", true);
        payment.put("errorMessage", null);
        Map<String, Object> payload = checkoutChange(checkout, () -> {
            Map<String, Object> input = (Map<String, Object>) args.get("payment");
            Object amount = ((Map<String, Object>) input.get("paymentAmount")).get("amount");
            if (money(amount).compareTo(money(checkoutView(checkout).get("paymentDue"))) != 0) {
                throw new GraphQL.Error("Payment amount does not match the amount due");
            }
            if (vaultId != null && !PaymentsApi.hasSession(vaultId)) {
                throw new GraphQL.Error("Card session is not valid");
            }
            String declined = PaymentsApi.charge();
            if (declined != null) {
                payment.put("errorMessage", declined);
                return;
            }
            Map<String, Object> view = checkoutView(checkout);
            Map<String, Object> paid = new LinkedHashMap<>();
            for (Object card : (List<Object>) view.get("appliedGiftCards")) {
                Map<String, Object> giftCard = find("gift_cards", "id", (String) ((Map<String, Object>) card).get("id"));
                giftCard.put("balance", text(money(giftCard.get("balance")).subtract(money(((Map<String, Object>) card).get("amountUsed")))));
                paid.put((String) giftCard.get("id"), ((Map<String, Object>) card).get("amountUsed"));
            }
            checkout.put("giftCardsPaid", paid);
            for (Object item : lines(checkout)) {
                Map<String, Object> line = (Map<String, Object>) item;
                Map<String, Object> variant = (Map<String, Object>) variant((String) line.get("variantId")).get("source");
                int left = ((BigDecimal) variant.get("quantityAvailable")).intValue() - (int) line.get("quantity");
                variant.put("quantityAvailable", BigDecimal.valueOf(left));
                variant.put("availableForSale", left > 0);
            }
            List<Object> orders = (List<Object>) data.computeIfAbsent("checkout_orders", key -> new ArrayList<>());
            checkout.put("completedAt", java.time.Instant.now().toString());
            Map<String, Object> order = order(view, orders);
            checkout.put("order", Map.of("id", order.get("id"), "name", "#" + order.get("orderNumber")));
            orders.add(order);
            Map<String, Object> customer = find("customers", "email", String.valueOf(checkout.get("email")));
            if (customer != null) {
                ((List<Object>) customer.get("orders")).add(order);
            }
        });
        payload.put("payment", ((List<Object>) payload.get("checkoutUserErrors")).isEmpty() ? payment : null);
        return payload;
    }

    /**
     * The order of a paid checkout's view, in the form of the customers' orders: paid, unfulfilled, its
     * lines at their prices with their variants, its shipping, tax and discount; numbered after every
     * order there is.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> order(Map<String, Object> view, List<Object> checkoutOrders) {
        List<Object> all = new ArrayList<>(checkoutOrders);
        for (Object customer : (List<Object>) data.get("customers")) {
            all.addAll((List<Object>) ((Map<String, Object>) customer).get("orders"));
        }
        int number = 1000;
        for (Object o : all) {
            number = Math.max(number, ((Number) ((Map<String, Object>) o).get("orderNumber")).intValue());
        }
        List<Object> items = new ArrayList<>();
        for (Object edge : (List<Object>) ((Map<String, Object>) view.get("lineItems")).get("edges")) {
            Map<String, Object> node = (Map<String, Object>) ((Map<String, Object>) edge).get("node");
            Map<String, Object> variant = (Map<String, Object>) node.get("variant");
            items.add(Map.of("title", node.get("title"), "quantity", BigDecimal.valueOf((int) node.get("quantity")),
                    "price", variant.get("price"), "variant", Map.of("id", variant.get("id"), "product", variant.get("product"))));
        }
        Map<String, Object> shipping = (Map<String, Object>) view.get("shippingLine");
        BigDecimal shippingPrice = shipping == null ? BigDecimal.ZERO : money(shipping.get("price"));
        Map<String, Object> order = new LinkedHashMap<>();
        // Order ids follow a fixed sequence starting at 9001, counted from the orders this class
        // has created; in Shopify the platform assigns the order id.
        order.put("id", "gid://shopify/Order/" + (9001 + checkoutOrders.size()));
        order.put("orderNumber", number + 1);
        order.put("processedAt", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        order.put("currencyCode", view.get("currencyCode"));
        order.put("financialStatus", "PAID");
        order.put("fulfillmentStatus", "UNFULFILLED");
        order.put("totalShippingPrice", text(shippingPrice));
        order.put("totalTax", view.get("totalTax"));
        order.put("totalDiscounts", text(money(view.get("subtotalPrice")).add(money(view.get("totalTax"))).add(shippingPrice)
                .subtract(money(view.get("totalPrice")))));
        order.put("lineItems", items);
        order.put("successfulFulfillments", List.of());
        return order;
    }

    // ---- the app backend's calls and the web page

    /**
     * The app backend's cart and checkout endpoints ({status, error, message, data}):
     * "cart-validate" (the json_data products and variants in the library's product form, a
     * variant's quantityCheck true when it is not for sale), "admin-request" (whether the checkout
     * has become an order) and "web-order" (the email, note and attributes given to the checkout
     * before its web page).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> backend(Map<String, Object> data, String endpoint, Map<String, Object> body) {
        StorefrontCheckout part = new StorefrontCheckout(data);
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> checkout = state(data, "checkouts").get(String.valueOf(body.get("checkout_id")));
        Object result;
        if (endpoint.startsWith("cart-validate")) {
            List<Object> products = new ArrayList<>();
            for (Object item : (List<Object>) body.get("json_data")) {
                products.add(part.validatedProduct((Map<String, Object>) item));
            }
            result = products;
        } else if (checkout == null) {
            return Map.of("status", 404, "error", 1, "message", "Checkout not found");
        } else if (endpoint.startsWith("admin-request")) {
            Map<String, Object> order = (Map<String, Object>) checkout.get("order");
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("completed", order != null);
            status.put("order_id", order == null ? "" : order.get("id"));
            status.put("order_name", order == null ? "" : order.get("name"));
            status.put("message", order == null ? "The checkout has not been paid." : "Order " + order.get("name") + " placed.");
            result = status;
        } else {
            List<Object> attributes = new ArrayList<>();
            ((Map<String, Object>) body.get("attributes")).forEach((key, value) -> attributes.add(Map.of("key", key, "value", value)));
            checkout.put("email", body.get("email"));
            checkout.put("note", body.get("note"));
            checkout.put("customAttributes", attributes);
            result = Map.of("web_url", checkout.get("webUrl"));
        }
        answer.put("status", 200);
        answer.put("error", 0);
        answer.put("message", endpoint);
        answer.put("data", result);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> validatedProduct(Map<String, Object> item) {
        String productId = "gid://shopify/Product/" + item.get("product_id");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("product_id", String.valueOf(item.get("product_id")));
        List<Object> variants = new ArrayList<>();
        for (Object p : (List<Object>) data.get("products")) {
            Map<String, Object> product = (Map<String, Object>) p;
            if (product.get("id").equals(productId)) {
                out.put("title", product.get("title"));
                for (Object v : (List<Object>) product.get("variants")) {
                    Map<String, Object> variant = (Map<String, Object>) v;
                    variants.add(Map.of("variants_Id", ((String) variant.get("id")).substring(VARIANT.length()),
                            "title", variant.get("title"), "price", variant.get("price"),
                            "quantity", variant.get("quantityAvailable"),
                            "quantityCheck", !Boolean.TRUE.equals(variant.get("availableForSale"))));
                }
            }
        }
        out.put("variantList", variants);
        return out;
    }

    /** The web page of a checkout (/checkouts/<token>) or of a cart (/cart/c/<token>), or null. */
    @SuppressWarnings("unchecked")
    static String page(Map<String, Object> data, String path) {
        StorefrontCheckout part = new StorefrontCheckout(data);
        String token = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> checkout = state(data, "checkouts").get("gid://shopify/Checkout/" + token);
        Map<String, Object> cart = state(data, "carts").get("gid://shopify/Cart/" + token);
        // The page only lists quantities, titles and, for a checkout, the total and amount due; no
        // payment can be entered on it, unlike Shopify's hosted checkout, where the buyer pays.
        StringBuilder html = new StringBuilder("<html><body><h1>Checkout</h1><ul>");
        if (path.startsWith("/checkouts/") && checkout != null) {
            Map<String, Object> view = part.checkoutView(checkout);
            for (Object edge : (List<Object>) ((Map<String, Object>) view.get("lineItems")).get("edges")) {
                Map<String, Object> node = (Map<String, Object>) ((Map<String, Object>) edge).get("node");
                html.append("<li>").append(node.get("quantity")).append(" x ").append(node.get("title")).append("</li>");
            }
            html.append("</ul><p>Total: ").append(view.get("totalPrice")).append(' ').append(view.get("currencyCode"))
                    .append("</p><p>Due: ").append(view.get("paymentDue")).append("</p>");
        } else if (path.startsWith("/cart/c/") && cart != null) {
            for (Object edge : (List<Object>) ((Map<String, Object>) part.cartView(cart).get("lines")).get("edges")) {
                Map<String, Object> node = (Map<String, Object>) ((Map<String, Object>) edge).get("node");
                html.append("<li>").append(node.get("quantity")).append(" x ")
                        .append(((Map<String, Object>) node.get("merchandise")).get("title")).append("</li>");
            }
            html.append("</ul>");
        } else {
            return null;
        }
        return html.append("</body></html>").toString();
    }

    // ---- data

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> state(Map<String, Object> data, String name) {
        return (Map<String, Map<String, Object>>) data.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    /** The variant of a global id, a copy with its "product" and its "source" (the data's own); an unknown id is an error. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> variant(String id) {
        for (Object p : (List<Object>) data.get("products")) {
            for (Object v : (List<Object>) ((Map<String, Object>) p).get("variants")) {
                if (((Map<String, Object>) v).get("id").equals(id)) {
                    Map<String, Object> variant = new LinkedHashMap<>((Map<String, Object>) v);
                    variant.put("product", p);
                    variant.put("source", v);
                    return variant;
                }
            }
        }
        throw new GraphQL.Error("The merchandise with id " + id + " does not exist.");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merchandise(Map<String, Object> variant) {
        Map<String, Object> product = (Map<String, Object>) variant.get("product");
        Map<String, Object> merchandise = new LinkedHashMap<>(variant);
        merchandise.remove("source");
        merchandise.put("product", Map.of("id", product.get("id"), "title", product.get("title")));
        return merchandise;
    }

    /** The entry of data list whose key is value (ignoring case), or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String list, String key, String value) {
        for (Object entry : (List<Object>) data.get(list)) {
            if (String.valueOf(((Map<String, Object>) entry).get(key)).equalsIgnoreCase(value)) {
                return (Map<String, Object>) entry;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String shopDomain() {
        return (String) ((Map<String, Object>) data.get("shop")).get("domain");
    }

    /** The shop's currency: that of its country. */
    @SuppressWarnings("unchecked")
    private String currency() {
        Object country = ((Map<String, Object>) data.get("shop")).get("country");
        for (Object c : (List<Object>) data.get("countries")) {
            if (((Map<String, Object>) c).get("isoCode").equals(country)) {
                return (String) ((Map<String, Object>) ((Map<String, Object>) c).get("currency")).get("isoCode");
            }
        }
        return null;
    }

    private static BigDecimal money(Object amount) {
        return amount == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(amount));
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String token() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
