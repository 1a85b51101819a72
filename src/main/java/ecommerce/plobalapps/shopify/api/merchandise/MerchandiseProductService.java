package ecommerce.plobalapps.shopify.api.merchandise;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.config.IntegrationSearchTask;
import ecommerce.plobalapps.shopify.config.query.QueryBuilder;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * A category's products in the merchandising integration's order (its url, e.g. Algolia's browse
 * API, given the collection's handle): emits object1, the products, and object2, the JSON
 * {REQUEST_STATUS: true, TAG: tag}. A sort order ("PRICE-ASC", ...) replaces the merchandised order.
 */
public class MerchandiseProductService {
    private static MerchandiseProductService instance;

    private MerchandiseProductService() {
    }

    public static synchronized MerchandiseProductService getInstance() {
        if (instance == null) {
            instance = new MerchandiseProductService();
        }
        return instance;
    }

    public Observable<ConfigModel> fetchCategoryProducts(Context context, String categoryId, String handle, String sortOrder,
                                                         IntegrationsModel integrationsModel, String tag, String sourceScreen, int limit) {
        String url = integrationsModel.getUrl() + "&collection=" + IntegrationSearchTask.encode(handle) + "&hitsPerPage=" + limit
                + (TextUtils.isEmpty(sortOrder) ? "" : QueryBuilder.INSTANCE.buildSortQuery(sortOrder));
        return IntegrationSearchTask.fetch(url).map(answer -> {
            ConfigModel result = new ConfigModel();
            result.object1 = IntegrationSearchTask.products(answer);
            result.object2 = new JSONObject().put("REQUEST_STATUS", true).put("TAG", tag);
            return result;
        });
    }
}
