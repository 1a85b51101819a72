package ecommerce.plobalapps.shopify.graph.loaders.product;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;
import io.reactivex.Single;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;

/** Loads the products of a home layout block, whose id is the block's comma-separated product ids. */
public class ProductLoader extends ProductFetcher {

    public ProductLoader(GraphClient graphClient, Context context, String sourceScreen, boolean showDefaultVariantOnly) {
        super(graphClient, context, sourceScreen, showDefaultVariantOnly);
    }

    public Single<ArrayList<ProductModel>> getProducts(String layoutId, ConfigModel config) {
        return fetchProducts(layoutId, config);
    }
}
