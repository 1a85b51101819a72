/*
 * Builds one Storefront query for the id, title and handle of the first COLLECTIONS collections
 * and runs it through RxGraphCallUtil. In the map step each collection node becomes a
 * CategoryModel, the session's category cache is replaced with that list, and the session is
 * marked as loaded. The same list is returned in the reply Bundle.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.Collections;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.utils.AppSession;

/**
 * Loads the shop's collections (the categories) from the Storefront API into the session's
 * category cache and emits the reply: REQUEST_STATUS true and the categories under R.string.list.
 */
public class CategoryBundleLoader {
    /**
     * This is the size of the single page requested. No cursor or next page is asked for, so
     * collections past the first 250 are never loaded.
     */
    private static final int COLLECTIONS = 250;

    private final Context context;

    public CategoryBundleLoader(Context context) {
        this.context = context;
    }

    public Observable<Bundle> load() {
        Storefront.QueryRootQuery query = Storefront.query(Collections.emptyList(), root -> root.collections(
                args -> args.first(COLLECTIONS), collections -> collections.nodes(collection -> collection.id().title().handle())));
        return RxGraphCallUtil.rxGraphQueryCall(SDKUtility.graphClient().queryGraph(query)).map(root -> {
            ArrayList<CategoryModel> categories = new ArrayList<>();
            for (Storefront.Collection collection : root.getCollections().getNodes()) {
                CategoryModel category = new CategoryModel();
                // The category id is the value ProductFetcher.number derives from the GraphQL ID,
                // not the raw ID itself.
                category.setCategory_id(ProductFetcher.number(collection.getId()));
                category.setCategory_name(collection.getTitle());
                category.setHandle(collection.getHandle());
                categories.add(category);
            }
            AppSession session = AppSession.getInstance(context);
            // The cache is cleared before it is filled, so a reload replaces the old categories
            // instead of duplicating them.
            session.getCategoryCache().clear();
            session.getCategoryCache().addAll(categories);
            session.setDataLoaded(true);
            // This static flag is reset only after the cache holds the fresh list.
            AppSession.reloadRequired = false;
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            // The Bundle and the session cache share this one list object.
            bundle.putParcelableArrayList(context.getString(R.string.list), categories);
            return bundle;
        }).toObservable();
    }
}
