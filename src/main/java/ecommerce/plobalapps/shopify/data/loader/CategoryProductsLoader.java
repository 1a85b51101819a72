package ecommerce.plobalapps.shopify.data.loader;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.MultiResponseCallback;
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider;
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil;
import ecommerce.plobalapps.shopify.graphql.repository.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;

/** Loads pages of a collection's products from the shop's Storefront API. */
public class CategoryProductsLoader {
    private final ApiConfigProvider apiConfigProvider;
    private final GraphClient graphClient;
    private final ProductFetcher productFetcher;

    public CategoryProductsLoader(ApiConfigProvider apiConfigProvider, GraphClient graphClient, Context context,
                                  String sourceScreen, boolean showDefaultVariantOnly) {
        this.apiConfigProvider = apiConfigProvider;
        this.graphClient = graphClient;
        this.productFetcher = new ProductFetcher(graphClient, context, sourceScreen, showDefaultVariantOnly);
    }

    /**
     * The collection's products after the cursor (empty: from the start), at most limit of them,
     * in the sort order ("CREATED-DESC", "PRICE-ASC", "BEST-SELLING", ...; empty keeps the
     * collection's own order), kept by the filters (none when null). Answers the products, the
     * cursor of the last one, whether more follow, and config (whose object1 names the metafields
     * to read); an unknown collection is an error.
     */
    public void loadProducts(String categoryId, ConfigModel config, String cursor, String sortOrder,
                             List<Storefront.ProductFilter> filters, int limit,
                             MultiResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> callback) {
        List<String> names = ProductFetcher.metafieldNames(config);
        Storefront.QueryRootQuery query = Storefront.query(Collections.emptyList(), root -> root.collection(
                args -> args.id(collectionId(categoryId)),
                collection -> collection.products(args -> {
                    args.first(apiConfigProvider.pageSize(limit));
                    if (!TextUtils.isEmpty(cursor)) {
                        args.after(cursor);
                    }
                    if (filters != null && !filters.isEmpty()) {
                        args.filters(filters);
                    }
                    sortArguments(args, sortOrder);
                }, products -> products.edges(edge -> edge.cursor().node(product -> productFetcher.defineProduct(product, names != null)))
                        .pageInfo(Storefront.PageInfoQuery::hasNextPage))));
        RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)).subscribe(root -> {
            if (root.getCollection() == null) {
                callback.onError(new StorefrontException("No collection " + categoryId));
                return;
            }
            Storefront.ProductConnection connection = root.getCollection().getProducts();
            ArrayList<ProductModel> products = productFetcher.toProductModels(connection, names);
            String last = products.isEmpty() ? cursor : products.get(products.size() - 1).getCursor();
            callback.onResponse(products, last, connection.getPageInfo().getHasNextPage(), config);
        }, callback::onError);
    }

    /** A collection's id as the Storefront API takes it: its number becomes its gid. */
    public static ID collectionId(String categoryId) {
        return new ID(categoryId.startsWith("gid://") ? categoryId : "gid://shopify/Collection/" + categoryId);
    }

    /**
     * The sort key and direction of a sort order: "CREATED-DESC" is CREATED reversed, "ALPHA-ASC"
     * is TITLE, "BEST-SELLING" (best first, "-DESC" or not) is BEST_SELLING; an empty or unknown
     * order keeps the collection's own.
     */
    static void sortArguments(Storefront.CollectionProductsArguments args, String sortOrder) {
        if (TextUtils.isEmpty(sortOrder)) {
            return;
        }
        String order = sortOrder.toUpperCase(Locale.ROOT).replace('-', '_');
        String key = order.replaceFirst("_(DESC|ASC)$", "").replace("ALPHA", "TITLE");
        for (Storefront.ProductCollectionSortKeys sortKey : Storefront.ProductCollectionSortKeys.values()) {
            if (sortKey.name().equals(key)) {
                args.sortKey(sortKey).reverse(order.endsWith("_DESC") && sortKey != Storefront.ProductCollectionSortKeys.BEST_SELLING);
            }
        }
    }
}
