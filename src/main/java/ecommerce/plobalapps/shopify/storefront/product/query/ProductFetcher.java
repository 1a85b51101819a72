package ecommerce.plobalapps.shopify.storefront.product.query;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil;
import io.reactivex.Single;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.VariantSubscriptionPlanModel;

/**
 * Fetches products from the shop's Storefront API and makes the ProductModels the screens show.
 * fetchProducts takes product ids; the product selection and its conversion serve the other
 * product loaders too. Images are sized for the source screen (ImageQueryGenerator). With
 * showDefaultVariantOnly (a list, which shows each product by its default variant) the product is
 * marked as lacking its details, so that its page loads them again.
 */
public class ProductFetcher {
    private static final int IMAGES = 20;
    private static final int VARIANTS = 100;
    private static final int METAFIELDS = 50;
    private static final int PLANS = 10;

    protected final GraphClient graphClient;
    protected final Context context;
    private final String sourceScreen;
    private final boolean showDefaultVariantOnly;

    public ProductFetcher(GraphClient graphClient, Context context, String sourceScreen, boolean showDefaultVariantOnly) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourceScreen = sourceScreen;
        this.showDefaultVariantOnly = showDefaultVariantOnly;
    }

    /**
     * The products of a comma-separated id list ("1001,1003") in the list's order; ids the shop
     * does not know are left out. config.object1, when set, names the metafields to read
     * ("namespace.key").
     */
    public Single<ArrayList<ProductModel>> fetchProducts(String idList, ConfigModel config) {
        String ids = idList.replace(" ", "");
        String search = "id:" + TextUtils.join(" OR id:", ids.split(","));
        List<String> names = metafieldNames(config);
        Storefront.QueryRootQuery query = Storefront.query(Collections.emptyList(), root -> root.products(
                args -> args.first(ids.split(",").length).query(search),
                products -> products.edges(edge -> edge.cursor().node(product -> defineProduct(product, names != null)))));
        return RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query))
                .map(root -> Utility.getInstance(context).sortProductsByIds(ids, toProductModels(root.getProducts(), names)));
    }

    /** The metafield names config.object1 holds, or null when it names none. */
    @SuppressWarnings("unchecked")
    public static List<String> metafieldNames(ConfigModel config) {
        return config != null && config.object1 instanceof List && !((List<?>) config.object1).isEmpty()
                ? (List<String>) config.object1 : null;
    }

    /** Selects what a ProductModel holds, with the product's metafields when asked. */
    public void defineProduct(Storefront.ProductQuery product, boolean withMetafields) {
        Storefront.ImageQueryDefinition image = ImageQueryGenerator.INSTANCE.getImageQuery(context, sourceScreen, -1);
        product.id().title().handle().description().productType().vendor().tags().publishedAt().onlineStoreUrl()
                .options(option -> option.name().values())
                .images(IMAGES, images -> images.nodes(image))
                .variants(VARIANTS, variants -> variants.nodes(variant -> variant.id().title()
                        .price().compareAtPrice().quantityAvailable().availableForSale()
                        .selectedOptions(option -> option.name().value()).image(image)
                        .sellingPlanAllocations(PLANS, allocations -> allocations.nodes(allocation -> allocation
                                .sellingPlan(plan -> plan.id()).priceAdjustments(adjustment -> adjustment.price(price -> price.amount()))))))
                .sellingPlanGroups(1, groups -> groups.nodes(group -> group.name().sellingPlans(1, plans -> plans.nodes(plan -> plan.id().name()))));
        if (withMetafields) {
            product.metafields(METAFIELDS, metafields -> metafields.nodes(metafield -> metafield.namespace().key().value()));
        }
    }

    /** The products of a connection, each with its cursor and the named metafields (null: none). */
    public ArrayList<ProductModel> toProductModels(Storefront.ProductConnection connection, List<String> metafieldNames) {
        ArrayList<ProductModel> models = new ArrayList<>();
        for (Storefront.ProductEdge edge : connection.getEdges()) {
            ProductModel model = toProductModel(edge.getNode());
            model.setMetafields(metafields(edge.getNode(), metafieldNames));
            model.setCursor(edge.getCursor());
            models.add(model);
        }
        return models;
    }

    public ProductModel toProductModel(Storefront.Product product) {
        ProductModel model = new ProductModel();
        model.setProduct_id(number(product.getId()));
        model.setTitle(product.getTitle());
        model.setDescription(product.getDescription());
        model.setProductHandle(product.getHandle());
        model.setProductURL(product.getOnlineStoreUrl());
        model.setTags(TextUtils.join(", ", product.getTags()));
        model.setPublished_at(product.getPublishedAt());
        model.setIsAllDetailsAvailable(!showDefaultVariantOnly);
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (Storefront.Image image : product.getImages().getNodes()) {
            images.add(toImageInfo(image));
        }
        model.setImageInfoList(images);
        model.setImageInfo(images.isEmpty() ? null : images.get(0));
        ArrayList<ProductOptions> options = new ArrayList<>();
        for (Storefront.ProductOption option : product.getOptions()) {
            options.add(option(option.getName(), new ArrayList<>(option.getValues())));
        }
        model.setOptionList(options);
        List<Storefront.SellingPlanGroup> groups = product.getSellingPlanGroups().getNodes();
        Storefront.SellingPlan plan = groups.isEmpty() ? null : groups.get(0).getSellingPlans().getNodes().get(0);
        ArrayList<Variant> variants = new ArrayList<>();
        for (Storefront.ProductVariant node : product.getVariants().getNodes()) {
            variants.add(toVariant(node, plan));
        }
        model.setVariantList(variants);
        return model;
    }

    /** The variant, with the product's selling plan (null: none) and its price under that plan. */
    private static Variant toVariant(Storefront.ProductVariant node, Storefront.SellingPlan plan) {
        Variant variant = new Variant();
        variant.setVariants_Id(number(node.getId()));
        variant.setTitle(node.getTitle());
        setPrices(variant, node);
        ArrayList<ProductOptions> options = new ArrayList<>();
        for (Storefront.SelectedOption option : node.getSelectedOptions()) {
            options.add(option(option.getValue(), null));
        }
        variant.setOptionList(options);
        ArrayList<ImageInfo> images = new ArrayList<>();
        if (node.getImage() != null) {
            images.add(toImageInfo(node.getImage()));
        }
        variant.setImageInfoArrayList(images);
        VariantSubscriptionPlanModel subscription = null;
        if (plan != null) {
            subscription = new VariantSubscriptionPlanModel();
            subscription.setSelling_plan_id(number(plan.getId()));
            subscription.setSelling_plan_name(plan.getName());
            for (Storefront.SellingPlanAllocation allocation : node.getSellingPlanAllocations().getNodes()) {
                if (allocation.getSellingPlan().getId().toString().equals(plan.getId().toString())) {
                    subscription.setSubscriptionString(new JSONObject(Collections.singletonMap("price",
                            allocation.getPriceAdjustments().get(0).getPrice().getAmount())).toString());
                }
            }
        }
        variant.setVariantSubscriptionPlanModel(subscription);
        return variant;
    }

    /** Puts a Storefront variant's prices and stock into the model (see the other setPrices). */
    public static void setPrices(Variant variant, Storefront.ProductVariant node) {
        setPrices(variant, node.getPrice(), node.getCompareAtPrice(), node.getQuantityAvailable());
    }

    /**
     * Puts a variant's price, compare-at price (0 when it has none), its discount in percent of
     * the compare-at price and its stock (a null quantity: stock not tracked) into the model.
     */
    public static void setPrices(Variant variant, String price, String compareAtPrice, Integer quantity) {
        float amount = Float.parseFloat(price);
        float compareAt = TextUtils.isEmpty(compareAtPrice) ? 0 : Float.parseFloat(compareAtPrice);
        variant.setPrice(amount);
        variant.setOriginal_price(compareAt);
        variant.setTotal_discount(compareAt > amount ? (compareAt - amount) * 100 / compareAt : 0);
        variant.setQuantityCheck(quantity != null);
        variant.setQuantity(quantity == null ? 0 : quantity);
    }

    /** The product's metafields by "namespace.key": those named, all when names is null; null when none were fetched. */
    public static HashMap<String, String> metafields(Storefront.Product product, List<String> names) {
        if (product.getMetafields() == null) {
            return null;
        }
        HashMap<String, String> metafields = new HashMap<>();
        for (Storefront.Metafield metafield : product.getMetafields().getNodes()) {
            String name = metafield.getNamespace() + "." + metafield.getKey();
            if (names == null || names.contains(name)) {
                metafields.put(name, metafield.getValue());
            }
        }
        return metafields;
    }

    private static ProductOptions option(String name, ArrayList<String> values) {
        ProductOptions option = new ProductOptions();
        option.setName(name);
        option.setValues(values);
        return option;
    }

    private static ImageInfo toImageInfo(Storefront.Image image) {
        ImageInfo info = new ImageInfo();
        info.setSrc(image.getUrl());
        info.setImageId(number(image.getId()));
        return info;
    }

    /** The number at the end of a gid ("gid://shopify/Product/1001" gives "1001"). */
    public static String number(Object gid) {
        String id = String.valueOf(gid);
        return id.substring(id.lastIndexOf('/') + 1);
    }
}
