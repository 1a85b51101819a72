/*
 * Runs fetch on an I/O thread: one OkHttp GET with Basic credentials, then the JSON array under
 * key() is read and each entry is mapped to a CategoryModel. The list goes to replyCategories,
 * which hands the Bundle to ReplyTask.reply. Any exception in fetch reaches the error callback,
 * which replies with a null list and so sends REQUEST_STATUS false. This covers a non-2xx status,
 * unparsable JSON, a missing key, or an entry without a numeric id. Because url() and key() are
 * protected, a subclass can run the same flow against another list.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import plobalapps.android.baselib.model.CategoryModel;

/**
 * Loads the shop's custom collections from the Admin API (with the app's admin credentials) and
 * replies under what with REQUEST_STATUS and the collections as categories under R.string.list,
 * each with its Admin sort order in capitals (e.g. "CREATED-DESC"); a failed load answers
 * REQUEST_STATUS false.
 */
public class CustomCollectionRequest extends ReplyTask {
    public CustomCollectionRequest(int what, Messenger replyTo, Context context) {
        super(what, replyTo, context);
    }

    /** The Admin API's list of these collections. */
    protected String url() {
        return Utility.getInstance(context).getURL(6);
    }

    /** The answer's key of the list. */
    protected String key() {
        // This must match the top-level key of the answer from url(). getJSONArray throws when the
        // key is absent, and the load then fails.
        return "custom_collections";
    }

    public void start() {
        // There is no observeOn, so both callbacks and the reply run on the I/O thread.
        Observable.fromCallable(this::fetch).subscribeOn(Schedulers.io()).subscribe(this::replyCategories, error -> replyCategories(null));
    }

    private ArrayList<CategoryModel> fetch() throws Exception {
        Utility utility = Utility.getInstance(context);
        Request request = new Request.Builder().url(url())
                .header("Authorization", Credentials.basic(utility.getApp_api_key(), utility.getApp_token())).get().build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            // A failing status is turned into an exception so the caller gets a failed reply
            // instead of an attempt to parse an error body.
            throw new IOException("HTTP " + response.code());
        }
        JSONArray collections = new JSONObject(response.body().string()).getJSONArray(key());
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < collections.length(); i++) {
            JSONObject collection = collections.getJSONObject(i);
            CategoryModel category = new CategoryModel();
            // getLong throws on a missing or non-numeric id, so a single bad entry fails the whole
            // load. optString gives "" for a missing title or handle.
            category.setCategory_id(String.valueOf(collection.getLong("id")));
            category.setCategory_name(collection.optString("title"));
            category.setHandle(collection.optString("handle"));
            // Locale.ROOT keeps the upper-casing independent of the device locale, so
            // "created-desc" always becomes "CREATED-DESC".
            category.setSortOrder(collection.optString("sort_order").toUpperCase(Locale.ROOT));
            category.setTags("");
            categories.add(category);
        }
        return categories;
    }

    private void replyCategories(ArrayList<CategoryModel> categories) {
        Bundle data = new Bundle();
        // Only null means failure. An empty list is still a success that carries an empty list.
        data.putBoolean("REQUEST_STATUS", categories != null);
        if (categories != null) {
            data.putParcelableArrayList(context.getString(R.string.list), categories);
        }
        reply(what, data);
    }
}
