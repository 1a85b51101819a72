/*
 * Finds a collection's handle from its id through a Storefront query that asks only for the
 * handle. The handle is written into the caller's ConfigModel, which then goes back through the
 * callback. The id may be a plain number or a full gid, as collectionId builds it.
 */
package ecommerce.plobalapps.shopify.data.loader;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import java.util.Collections;

import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider;
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil;
import ecommerce.plobalapps.shopify.graphql.repository.StorefrontException;
import plobalapps.android.baselib.model.ConfigModel;

/** Looks up a collection's handle by its id in the shop's Storefront API. */
public class CategoryHandleLoader {
    private final GraphClient graphClient;

    public CategoryHandleLoader(ApiConfigProvider apiConfigProvider, GraphClient graphClient, Context context) {
        this.graphClient = graphClient;
    }

    /** Answers config with the handle in object4; an unknown collection is an error. */
    public void loadCategoryHandle(String categoryId, ConfigModel config, ResponseCallback<ConfigModel> callback) {
        // Only the handle is requested, so the answer carries nothing else.
        Storefront.QueryRootQuery query = Storefront.query(Collections.emptyList(), root -> root.collection(
                args -> args.id(CategoryProductsLoader.collectionId(categoryId)), Storefront.CollectionQuery::handle));
        RxGraphCallUtil.rxGraphQueryCall(graphClient.queryGraph(query)).subscribe(root -> {
            // An unknown id comes back as a null collection rather than as a failed call. This
            // check reports it as an error, and the return keeps onResponse from following.
            if (root.getCollection() == null) {
                callback.onError(new StorefrontException("No collection " + categoryId));
                return;
            }
            // The caller's own ConfigModel is filled and returned, so its other fields reach the
            // callback unchanged.
            config.object4 = root.getCollection().getHandle();
            callback.onResponse(config);
        }, callback::onError);
    }
}
