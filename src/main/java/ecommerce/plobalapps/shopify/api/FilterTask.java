/*
 * Chooses one of three sources for a category's filters and passes each result through one shared
 * step. getFilters tries the sources in order: an integration with a non-empty url, then a
 * category, then an empty list. Each list is mapped by shown, which reads the exclusion setting
 * from shared preferences again on every emission. Nothing is fetched until the returned
 * Observable is subscribed, and shown changes the matching FilterModel in place rather than
 * copying it.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.config.IntegrationSearchTask;
import ecommerce.plobalapps.shopify.currency.FilterRemoteSource;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * The filters of a category: the integration's facets when it has a url (e.g. Algolia), else the
 * collection's filters of the Storefront API; none for a search without an integration. Filters
 * the app config excludes (settings.plp.filters.dynamic_filters_exclude as Utility stores it: ids
 * or names separated by commas) are left out; when filter names the filter being chosen, selected's chosen values are
 * kept on it.
 */
public class FilterTask {
    private final Context context;
    private final CategoryModel categoryModel;
    private final String filter;
    private final FilterModel selected;
    private final IntegrationsModel integrationsModel;

    public FilterTask(Messenger replyTo, Context context, JSONObject appDetails, CategoryModel categoryModel, String filter,
                      FilterModel selected, IntegrationsModel integrationsModel) {
        this.context = context;
        this.categoryModel = categoryModel;
        this.filter = filter;
        this.selected = selected;
        this.integrationsModel = integrationsModel;
    }

    public Observable<ArrayList<FilterModel>> getFilters() {
        Observable<? extends java.util.List<FilterModel>> filters;
        if (integrationsModel != null && !TextUtils.isEmpty(integrationsModel.getUrl())) {
            // The collection handle is appended, encoded, as an "&collection=" parameter, so it
            // joins a query string the integration url already has; with no category the url is
            // fetched unchanged.
            filters = IntegrationSearchTask.fetch(integrationsModel.getUrl() + (categoryModel == null ? ""
                    : "&collection=" + IntegrationSearchTask.encode(categoryModel.getHandle()))).map(IntegrationSearchTask::filters);
        } else if (categoryModel != null) {
            filters = new FilterRemoteSource(SDKUtility.getNoCacheGraphClient()).fetchFilters(categoryModel.getCategory_id()).toObservable();
        } else {
            filters = Observable.just(new ArrayList<>());
        }
        return filters.map(this::shown);
    }

    private ArrayList<FilterModel> shown(java.util.List<FilterModel> filters) {
        // Wrapping the setting in commas and dropping the space after each comma lets each entry
        // be matched whole. For example, "Color, Size" becomes ",color,size,", which contains
        // ",size," but not ",siz,". Only a single space after a comma is removed, and case is
        // ignored on both sides.
        String excluded = "," + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.dynamic_filters_exclude), "").toLowerCase(Locale.ROOT).replace(", ", ",") + ",";
        ArrayList<FilterModel> shown = new ArrayList<>();
        for (FilterModel model : filters) {
            if (excluded.contains("," + model.getId().toLowerCase(Locale.ROOT) + ",")
                    || (model.getLabel() != null && excluded.contains("," + model.getLabel().toLowerCase(Locale.ROOT) + ","))) {
                continue;
            }
            // Selected values go only onto the filter whose id equals filter exactly, which is
            // case-sensitive unlike the exclusion match; an excluded filter never gets them
            // because the loop skips it first.
            if (!TextUtils.isEmpty(filter) && selected != null && filter.equals(model.getId()) && selected.getSelectedValues() != null) {
                model.setSelectedValues(selected.getSelectedValues());
                model.setValues_selected_count(selected.getSelectedValues().size());
            }
            shown.add(model);
        }
        return shown;
    }
}
