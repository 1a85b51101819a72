/*
 * Builds a CategoryProductsLoader for the home screen and turns its callback into one Messenger
 * reply. execute works out how many products to request and passes the bundle's metafield names in
 * a ConfigModel. Both callback paths end in replyPage, which stamps the page number and status
 * into the same bundle and sends it. The bundle given to the constructor is written to and sent,
 * so the caller's bundle is changed.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.MultiResponseCallback;
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider;
import ecommerce.plobalapps.shopify.data.loader.CategoryProductsLoader;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Loads one page of the home screen's featured collection and replies under what with the
 * request's bundle plus R.string.product_list (the page's products, each with its cursor),
 * "products_end" (no page follows), "TAG" (the page number), R.string.json_key_show_out_of_stock_products
 * (the home setting) and REQUEST_STATUS; a failed load answers REQUEST_STATUS false. With cursor
 * pagination a page is the products after previousCursor; without it, the page-th page from the start.
 */
public class HomeProductsRequest extends ReplyTask {
    /**
     * Products per page; without cursor pagination the request size is a whole multiple of this.
     */
    private static final int PAGE_SIZE = 20;

    private final String collectionId;
    private final String previousCursor;
    private final String page;
    private final Bundle bundle;
    private final String sortType;
    private final boolean useCursorPagination;

    public HomeProductsRequest(int what, Messenger replyTo, Context context, String collectionId, String previousCursor,
                               String page, Bundle bundle, String sortType, boolean useCursorPagination) {
        super(what, replyTo, context);
        this.collectionId = collectionId;
        this.previousCursor = previousCursor;
        this.page = page;
        this.bundle = bundle;
        this.sortType = sortType;
        this.useCursorPagination = useCursorPagination;
    }

    public void execute() {
        // Without a cursor, every page up to the wanted one is requested from the start and the
        // earlier ones are dropped in onResponse, so page "3" asks for 60 products. In that mode
        // page must parse as an int, or execute throws NumberFormatException.
        int pages = useCursorPagination ? 1 : Integer.parseInt(page);
        ConfigModel config = new ConfigModel();
        config.object1 = bundle.getStringArrayList("metafields");
        // Reads true when the setting was never stored.
        boolean showDefaultVariantOnly = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("show_default_variant_only", true);
        new CategoryProductsLoader(ApiConfigProvider.getInstance(), SDKUtility.graphClient(), context,
                context.getString(R.string.source_screen_home), showDefaultVariantOnly).loadProducts(collectionId, config,
                useCursorPagination ? previousCursor : "", sortType, null, PAGE_SIZE * pages,
                new MultiResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products, String cursor, Boolean hasNextPage, ConfigModel config) {
                        // Keeps only the last page. With pages 3 and 60 products this is
                        // subList(40, 60). If only 35 come back, the start is clamped to 35 and
                        // the list is empty. Under cursor pagination pages is 1, so the start is 0
                        // and every product is kept. The new ArrayList copies the view so the
                        // bundle does not hold a subList.
                        bundle.putParcelableArrayList(context.getString(R.string.product_list),
                                new ArrayList<>(products.subList(Math.min(products.size(), PAGE_SIZE * (pages - 1)), products.size())));
                        bundle.putBoolean("products_end", !hasNextPage);
                        bundle.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),
                                Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_home)));
                        replyPage(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        replyPage(false);
                    }
                });
    }

    private void replyPage(boolean status) {
        // TAG echoes the request's page string in both the success and the error reply, under
        // cursor pagination as well.
        bundle.putString("TAG", page);
        bundle.putBoolean("REQUEST_STATUS", status);
        reply(what, bundle);
    }
}
