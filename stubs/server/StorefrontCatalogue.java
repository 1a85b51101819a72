// Part of the replacement server (stubs/server): the Storefront API's root fields for products, collections and their filters
// (product(id|handle), products(first, after, sortKey, reverse, query), a product's images, variants (with their price
// under each selling plan, sellingPlanAllocations), metafields and selling plan groups by first/after, collection(id|handle), collections(first, after, query);
// a collection's products take sortKey, reverse, filters and answer the collection's filters), and the catalogue rules the
// shop's other APIs and the integration hosts share: a collection's products, sort orders, the search query, product
// filters and sized image URLs. Best sellers are ranked by data "best_sellers" (sales per product id).
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Adds resolvers for product, products, collection and collections to the query root map. Each
 * view copies a product or collection map from the shared data and adds resolver fields, so nested
 * lists such as variants, images, selling plans or a collection's products are only built when a
 * query selects them. Every one of those lists is paged by the same connection helper. The
 * collection and product lists are read from the data on each call, so changes to the shared data
 * show in later answers.
 */
@SuppressWarnings("unchecked")
final class StorefrontCatalogue implements StorefrontApi.Part {
    private final Map<String, Object> data;

    StorefrontCatalogue(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void addQueryFields(Map<String, Object> root, GraphQL.Operation operation) {
        root.put("product", (GraphQL.Resolver) args -> {
            Map<String, Object> product = find(products(), args);
            return product == null ? null : productView(product);
        });
        root.put("products", (GraphQL.Resolver) args -> connection(
                sort(search(products(), (String) args.get("query")), args, "RELEVANCE", null), args, this::productView));
        root.put("collection", (GraphQL.Resolver) args -> {
            Map<String, Object> collection = find(collections(), args);
            return collection == null ? null : collectionView(collection);
        });
        root.put("collections", (GraphQL.Resolver) args -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> collection : collections()) {
                if (args.get("query") == null || matchesText(collection, (String) args.get("query"), "title", "handle")) {
                    found.add(collection);
                }
            }
            return connection(found, args, this::collectionView);
        });
    }

    @Override
    public void addMutationFields(Map<String, Object> root) {
    }

    List<Map<String, Object>> products() {
        return (List<Map<String, Object>>) data.get("products");
    }

    List<Map<String, Object>> collections() {
        return (List<Map<String, Object>>) data.get("collections");
    }

    /** The last part of a gid ("gid://shopify/Product/1001" gives "1001"). */
    static String number(Object gid) {
        String id = String.valueOf(gid);
        return id.substring(id.lastIndexOf('/') + 1);
    }

    /** The item whose id (gid or number) or handle the arguments give, or null. */
    static Map<String, Object> find(List<Map<String, Object>> items, Map<String, Object> args) {
        for (Map<String, Object> item : items) {
            if ((args.get("id") != null && number(item.get("id")).equals(number(args.get("id"))))
                    || (args.get("handle") != null && args.get("handle").equals(item.get("handle")))) {
                return item;
            }
        }
        return null;
    }

    /** A page of items: those after the "after" cursor, at most "first" of them, as edges, nodes and pageInfo. */
    static Map<String, Object> connection(List<Map<String, Object>> items, Map<String, Object> args,
                                          Function<Map<String, Object>, Object> view) {
        int start = 0;
        for (int i = 0; args.get("after") != null && i < items.size(); i++) {
            if (String.valueOf(items.get(i).get("id")).equals(args.get("after"))) {
                start = i + 1;
            }
        }
        // Without "first" the whole rest of the list is returned, and "last" and "before" are
        // ignored, whereas the Storefront API pages from either end and rejects a connection field
        // that gives neither first nor last.
        int end = args.get("first") == null ? items.size()
                : Math.min(items.size(), start + ((BigDecimal) args.get("first")).intValue());
        List<Object> edges = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map<String, Object> item : items.subList(Math.min(start, end), end)) {
            Object node = view.apply(item);
            Map<String, Object> edge = new LinkedHashMap<>();
            // The cursor is the item's id as plain text, whereas the Storefront API hands out
            // opaque cursor strings; the "after" loop above matches on that id.
            edge.put("cursor", String.valueOf(item.get("id")));
            edge.put("node", node);
            edges.add(edge);
            nodes.add(node);
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("hasNextPage", end < items.size());
        pageInfo.put("hasPreviousPage", start > 0);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("edges", edges);
        page.put("nodes", nodes);
        page.put("pageInfo", pageInfo);
        return page;
    }

    private Map<String, Object> productView(Map<String, Object> product) {
        Map<String, Object> view = new LinkedHashMap<>(product);
        List<Map<String, Object>> images = (List<Map<String, Object>>) product.get("images");
        view.put("onlineStoreUrl", "https://" + ((Map<String, Object>) data.get("shop")).get("domain") + "/products/" + product.get("handle"));
        view.put("featuredImage", images.isEmpty() ? null : imageView(images.get(0)));
        view.put("images", (GraphQL.Resolver) args -> connection(images, args, StorefrontCatalogue::imageView));
        List<Map<String, Object>> groups = (List<Map<String, Object>>) product.getOrDefault("sellingPlanGroups", List.of());
        view.put("variants", (GraphQL.Resolver) args -> connection((List<Map<String, Object>>) product.get("variants"), args,
                variant -> variantView(images, groups, variant)));
        view.put("sellingPlanGroups", (GraphQL.Resolver) args -> connection(groups, args, group -> {
            Map<String, Object> groupView = new LinkedHashMap<>(group);
            groupView.put("sellingPlans", (GraphQL.Resolver) planArgs -> connection(
                    (List<Map<String, Object>>) group.get("sellingPlans"), planArgs, plan -> plan));
            return groupView;
        }));
        // Always false here, whereas the Storefront API reports whether the product can only be
        // bought with a selling plan.
        view.put("requiresSellingPlan", false);
        view.put("metafields", (GraphQL.Resolver) args -> connection(
                (List<Map<String, Object>>) product.getOrDefault("metafields", List.of()), args, metafield -> metafield));
        view.put("metafield", (GraphQL.Resolver) args -> metafield(product, args));
        return view;
    }

    private static Map<String, Object> metafield(Map<String, Object> owner, Map<String, Object> identifier) {
        for (Map<String, Object> metafield : (List<Map<String, Object>>) owner.getOrDefault("metafields", List.of())) {
            if (metafield.get("namespace").equals(identifier.get("namespace")) && metafield.get("key").equals(identifier.get("key"))) {
                return metafield;
            }
        }
        return null;
    }

    /** A variant, the first image that shows it and its price under each selling plan of the product. */
    private static Map<String, Object> variantView(List<Map<String, Object>> images, List<Map<String, Object>> groups,
                                                   Map<String, Object> variant) {
        Map<String, Object> view = new LinkedHashMap<>(variant);
        List<Map<String, Object>> allocations = new ArrayList<>();
        for (Map<String, Object> group : groups) {
            for (Map<String, Object> plan : (List<Map<String, Object>>) group.get("sellingPlans")) {
                allocations.add(Map.of("sellingPlan", plan, "priceAdjustments",
                        List.of(Map.of("price", Map.of("amount", planPrice(variant.get("price"), plan).toPlainString())))));
            }
        }
        view.put("sellingPlanAllocations", (GraphQL.Resolver) args -> connection(allocations, args, allocation -> allocation));
        view.put("image", null);
        for (Map<String, Object> image : images) {
            if (((List<Object>) image.get("variant_ids")).contains(number(variant.get("id")))) {
                view.put("image", imageView(image));
                break;
            }
        }
        return view;
    }

    /** A price under a selling plan: less the plan's percentage. */
    static BigDecimal planPrice(Object price, Map<String, Object> plan) {
        return new BigDecimal(String.valueOf(price)).multiply(BigDecimal.valueOf(100).subtract(new BigDecimal(String.valueOf(plan.get("percentage")))))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /** An image: its url is sized by the transform argument (maxWidth, maxHeight, crop, scale). */
    static Map<String, Object> imageView(Map<String, Object> image) {
        Map<String, Object> view = new LinkedHashMap<>(image);
        view.put("originalSrc", image.get("src"));
        view.put("url", (GraphQL.Resolver) args -> {
            Map<String, Object> transform = (Map<String, Object>) args.getOrDefault("transform", Map.of());
            Object crop = transform.get("crop");
            return sizedUrl((String) image.get("src"), transform.get("maxWidth"), transform.get("maxHeight"),
                    crop == null ? "" : "crop_" + crop.toString().toLowerCase(), transform.get("scale") == null ? "" : transform.get("scale") + "x");
        });
        return view;
    }

    /** The CDN's sized copy of an image: "a.png" with 200, 300, "crop_top", "2x" is "a_200x300_crop_top@2x.png". */
    static String sizedUrl(String src, Object width, Object height, String crop, String scale) {
        if (width == null && height == null && crop.isEmpty() && scale.isEmpty()) {
            return src;
        }
        int dot = src.lastIndexOf('.');
        String size = "_" + (width == null ? "" : width) + "x" + (height == null ? "" : height)
                + (crop.isEmpty() ? "" : "_" + crop) + (scale.isEmpty() ? "" : "@" + scale);
        return src.substring(0, dot) + size + src.substring(dot);
    }

    private Map<String, Object> collectionView(Map<String, Object> collection) {
        Map<String, Object> view = new LinkedHashMap<>(collection);
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("id", collection.get("id") + "/image");
        image.put("src", collection.get("image"));
        image.put("altText", collection.get("title"));
        view.put("image", imageView(image));
        // Always empty here, whereas the Storefront API gives the collection's own description
        // text.
        view.put("description", "");
        view.put("products", (GraphQL.Resolver) args -> {
            List<Map<String, Object>> all = collectionProducts(collection);
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> product : all) {
                if (matchesFilters(product, (List<Object>) args.getOrDefault("filters", List.of()))) {
                    shown.add(product);
                }
            }
            Map<String, Object> page = connection(sort(shown, args, "COLLECTION_DEFAULT", collection), args, this::productView);
            page.put("filters", filters(all));
            return page;
        });
        return view;
    }

    /** A custom collection's listed products, or the products a smart collection's rules pick, in the collection's own order. */
    List<Map<String, Object>> collectionProducts(Map<String, Object> collection) {
        List<Map<String, Object>> found = new ArrayList<>();
        if ("custom".equals(collection.get("type"))) {
            for (Object id : (List<Object>) collection.get("products")) {
                Map<String, Object> product = find(products(), Map.of("id", id));
                if (product != null) {
                    found.add(product);
                }
            }
            return found;
        }
        for (Map<String, Object> product : products()) {
            boolean all = true;
            boolean any = false;
            for (Map<String, Object> rule : (List<Map<String, Object>>) collection.get("rules")) {
                boolean match = matchesRule(product, rule);
                all &= match;
                any |= match;
            }
            if (Boolean.TRUE.equals(collection.get("disjunctive")) ? any : all) {
                found.add(product);
            }
        }
        return found;
    }

    private static boolean matchesRule(Map<String, Object> product, Map<String, Object> rule) {
        String condition = String.valueOf(rule.get("condition")).toLowerCase();
        List<String> values = new ArrayList<>();
        switch (String.valueOf(rule.get("column"))) {
            case "TAG": ((List<Object>) product.get("tags")).forEach(tag -> values.add(tag.toString().toLowerCase())); break;
            case "TYPE": values.add(String.valueOf(product.get("productType")).toLowerCase()); break;
            case "VENDOR": values.add(String.valueOf(product.get("vendor")).toLowerCase()); break;
            default: values.add(String.valueOf(product.get("title")).toLowerCase());
        }
        switch (String.valueOf(rule.get("relation"))) {
            case "CONTAINS": return values.stream().anyMatch(v -> v.contains(condition));
            case "NOT_EQUALS": return !values.contains(condition);
            default: return values.contains(condition);
        }
    }

    /** The lowest variant price of a product. */
    static BigDecimal price(Map<String, Object> product) {
        BigDecimal lowest = null;
        for (Map<String, Object> variant : (List<Map<String, Object>>) product.get("variants")) {
            BigDecimal price = new BigDecimal((String) variant.get("price"));
            lowest = lowest == null || price.compareTo(lowest) < 0 ? price : lowest;
        }
        return lowest;
    }

    /**
     * The items in the order of the arguments' sortKey (the default key when absent; COLLECTION_DEFAULT is the
     * collection's own sort order, e.g. CREATED_DESC), reversed when "reverse" is true.
     */
    List<Map<String, Object>> sort(List<Map<String, Object>> items, Map<String, Object> args, String defaultKey,
                                   Map<String, Object> collection) {
        String key = args.get("sortKey") == null ? defaultKey : args.get("sortKey").toString();
        boolean reverse = Boolean.TRUE.equals(args.get("reverse"));
        if (key.equals("COLLECTION_DEFAULT")) {
            String order = String.valueOf(collection.get("sortOrder"));
            key = order.replaceFirst("_DESC$", "");
            reverse ^= order.endsWith("_DESC");
        }
        Map<String, Object> sales = (Map<String, Object>) data.getOrDefault("best_sellers", Map.of());
        Comparator<Map<String, Object>> order;
        switch (key) {
            case "TITLE": order = Comparator.comparing(p -> (String) p.get("title")); break;
            case "PRICE": order = Comparator.comparing(StorefrontCatalogue::price); break;
            case "BEST_SELLING": order = Comparator.comparing(p -> -((BigDecimal) sales.getOrDefault(number(p.get("id")), BigDecimal.ZERO)).intValue()); break;
            case "CREATED": case "CREATED_AT": case "UPDATED_AT": order = Comparator.comparing(p -> (String) p.get("createdAt")); break;
            case "ID": order = Comparator.comparing(p -> Long.valueOf(number(p.get("id")))); break;
            case "PRODUCT_TYPE": order = Comparator.comparing(p -> (String) p.get("productType")); break;
            case "VENDOR": order = Comparator.comparing(p -> (String) p.get("vendor")); break;
            // Any other key, RELEVANCE included, compares all items as equal, and List.sort is
            // stable, so they keep their data order (reversed when asked). The Storefront API
            // instead ranks search results by how well they match the query.
            default: order = (a, b) -> 0;
        }
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        sorted.sort(order);
        if (reverse) {
            java.util.Collections.reverse(sorted);
        }
        return sorted;
    }

    /**
     * The products matching a search query: alternatives joined by OR, each a list of terms that must all hold; a term
     * is field:value (id, handle, tag, product_type, vendor, title) or a word of the title, description, type, vendor or tags.
     */
    List<Map<String, Object>> search(List<Map<String, Object>> products, String query) {
        if (query == null || query.isBlank()) {
            return products;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> product : products) {
            for (String alternative : query.split("\\s+OR\\s+")) {
                boolean all = true;
                for (String term : alternative.trim().split("\\s+(AND\\s+)?")) {
                    all &= matchesTerm(product, term.replace("\"", ""));
                }
                if (all) {
                    found.add(product);
                    break;
                }
            }
        }
        return found;
    }

    private static boolean matchesTerm(Map<String, Object> product, String term) {
        int colon = term.indexOf(':');
        String value = term.substring(colon + 1).toLowerCase();
        switch (colon < 0 ? "" : term.substring(0, colon)) {
            case "id": return number(product.get("id")).equals(value);
            case "handle": return value.equals(product.get("handle"));
            case "tag": return ((List<Object>) product.get("tags")).stream().anyMatch(t -> t.toString().equalsIgnoreCase(value));
            case "product_type": return value.equalsIgnoreCase((String) product.get("productType"));
            case "vendor": return value.equalsIgnoreCase((String) product.get("vendor"));
            case "title": return matchesText(product, value, "title");
            default: return matchesText(product, value, "title", "description", "productType", "vendor", "tags");
        }
    }

    private static boolean matchesText(Map<String, Object> item, String word, String... fields) {
        for (String field : fields) {
            if (String.valueOf(item.get(field)).toLowerCase().contains(word.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a product passes the ProductFilter inputs: values of one filter (the same key, or the same option name)
     * are alternatives, different filters must all hold.
     */
    static boolean matchesFilters(Map<String, Object> product, List<Object> filters) {
        Map<String, Boolean> groups = new LinkedHashMap<>();
        for (Object filter : filters) {
            Map<String, Object> input = (Map<String, Object>) filter;
            String group = input.keySet().iterator().next();
            if (input.get(group) instanceof Map && ((Map<String, Object>) input.get(group)).containsKey("name")) {
                group += ":" + ((Map<String, Object>) input.get(group)).get("name");
            }
            groups.merge(group, matchesFilter(product, input), Boolean::logicalOr);
        }
        return !groups.containsValue(false);
    }

    private static boolean matchesFilter(Map<String, Object> product, Map<String, Object> input) {
        if (input.containsKey("productType")) {
            return input.get("productType").equals(product.get("productType"));
        }
        if (input.containsKey("productVendor")) {
            return input.get("productVendor").equals(product.get("vendor"));
        }
        if (input.containsKey("tag")) {
            return ((List<Object>) product.get("tags")).contains(input.get("tag"));
        }
        if (input.containsKey("productMetafield")) {
            Map<String, Object> wanted = (Map<String, Object>) input.get("productMetafield");
            Map<String, Object> metafield = metafield(product, wanted);
            return metafield != null && metafield.get("value").equals(wanted.get("value"));
        }
        for (Map<String, Object> variant : (List<Map<String, Object>>) product.get("variants")) {
            if (input.containsKey("available") && input.get("available").equals(variant.get("availableForSale"))) {
                return true;
            }
            if (input.containsKey("variantOption") && ((List<Object>) variant.get("selectedOptions")).contains(input.get("variantOption"))) {
                return true;
            }
            if (input.containsKey("price")) {
                Map<String, Object> range = (Map<String, Object>) input.get("price");
                BigDecimal price = new BigDecimal((String) variant.get("price"));
                if ((range.get("min") == null || price.compareTo(new BigDecimal(range.get("min").toString())) >= 0)
                        && (range.get("max") == null || price.compareTo(new BigDecimal(range.get("max").toString())) <= 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The filters of a list of products: availability, price range, product type, vendor and each option, every value
     * with its ProductFilter input (as JSON text) and the number of products it keeps.
     */
    static List<Object> filters(List<Map<String, Object>> products) {
        Map<String, Map<String, Object>> filters = new LinkedHashMap<>();
        BigDecimal lowest = null;
        BigDecimal highest = null;
        for (Map<String, Object> product : products) {
            addValue(filters, products, "filter.v.availability", "Availability", "In stock", Map.of("available", true));
            addValue(filters, products, "filter.v.availability", "Availability", "Out of stock", Map.of("available", false));
            addValue(filters, products, "filter.p.product_type", "Product type", (String) product.get("productType"),
                    Map.of("productType", product.get("productType")));
            addValue(filters, products, "filter.p.vendor", "Vendor", (String) product.get("vendor"), Map.of("productVendor", product.get("vendor")));
            for (Map<String, Object> variant : (List<Map<String, Object>>) product.get("variants")) {
                for (Map<String, Object> option : (List<Map<String, Object>>) variant.get("selectedOptions")) {
                    addValue(filters, products, "filter.v.option." + option.get("name").toString().toLowerCase(), (String) option.get("name"),
                            (String) option.get("value"), Map.of("variantOption", option));
                }
                BigDecimal price = new BigDecimal((String) variant.get("price"));
                lowest = lowest == null || price.compareTo(lowest) < 0 ? price : lowest;
                highest = highest == null || price.compareTo(highest) > 0 ? price : highest;
            }
        }
        if (lowest != null) {
            addValue(filters, products, "filter.v.price", "Price", "Price", Map.of("price", Map.of("min", lowest, "max", highest)));
            filters.get("filter.v.price").put("type", "PRICE_RANGE");
        }
        return new ArrayList<>(filters.values());
    }

    private static void addValue(Map<String, Map<String, Object>> filters, List<Map<String, Object>> products, String id,
                                 String label, String valueLabel, Map<String, Object> input) {
        Map<String, Object> filter = filters.computeIfAbsent(id, key -> {
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("id", id);
            created.put("label", label);
            created.put("type", "LIST");
            created.put("values", new ArrayList<>());
            return created;
        });
        List<Map<String, Object>> values = (List<Map<String, Object>>) filter.get("values");
        String valueId = id + "." + valueLabel.toLowerCase().replace(' ', '-');
        if (values.stream().anyMatch(value -> value.get("id").equals(valueId))) {
            return;
        }
        int count = 0;
        for (Map<String, Object> product : products) {
            count += matchesFilter(product, input) ? 1 : 0;
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("id", valueId);
        value.put("label", valueLabel);
        value.put("count", count);
        value.put("input", Json.write(input));
        values.add(value);
    }
}
