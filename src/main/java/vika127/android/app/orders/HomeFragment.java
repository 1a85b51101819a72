/*
 * Loads the home screen once its views exist: banners (code 2), the featured section's title (code
 * 29) and the featured products (code 18) are requested together, and each answer is shown when it
 * arrives, in its own RecyclerView through showRows. Promos answered under code 3 go to a separate
 * list. Any failed answer is dropped. The banners, promos and products stay in fields so that a
 * tapped row's position maps back to the model it came from. The grid and banner subclasses change
 * only getLayoutId, so each of their layouts must hold every view id looked up here.
 */
package vika127.android.app.orders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ProductModel;
import vika127.android.app.R;

/**
 * Home, list layout (container 8): the banners and promos (code 2, the promos under 3), the
 * featured products (code 18) under the config's section title (code 29). The grid and banner
 * homes are this screen with another layout.
 */
public class HomeFragment extends LibraryFragment {
    /**
     * Replaced by each code 2 answer. The click lambda reads this field at tap time, so a position
     * always opens a banner from the latest answer, even though showRows keeps its first click
     * action.
     */
    private ArrayList<BannerModel> banners = new ArrayList<>();
    private ArrayList<BannerModel> promos = new ArrayList<>();
    private ArrayList<ProductModel> products = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The requests go out only after super, because each answer writes into views found
        // through requireView.
        sendRequest(2, new Bundle());
        Bundle title = new Bundle();
        // This flag makes code 29 answer with the featured section's config, which is read as JSON
        // below.
        title.putBoolean(getString(R.string.get_featured_title), true);
        sendRequest(29, title);
        sendRequest(18, new Bundle());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDataReceived(Bundle bundle) {
        // A failed answer of any code leaves what the screen already shows.
        if (!bundle.getBoolean("REQUEST_STATUS")) {
            return;
        }
        if (bundle.getInt("what") == 2) {
            banners = bundle.getParcelableArrayList(getString(R.string.list));
            showRows(R.id.home_banners, bannerRows(banners), position -> openBanner(banners.get(position)));
        } else if (bundle.getInt("what") == 3) {
            promos = bundle.getParcelableArrayList(getString(R.string.list));
            showRows(R.id.home_promos, bannerRows(promos), position -> openBanner(promos.get(position)));
        } else if (bundle.getInt("what") == 29) {
            try {
                // optString gives an empty string when the config has no message field, so the
                // title is cleared rather than left as it was.
                String title = new JSONObject(bundle.getString(getString(R.string.config))).optString(getString(R.string.message));
                ((TextView) requireView().findViewById(R.id.home_featured_title)).setText(title);
            } catch (JSONException e) {
                // Config that is not valid JSON shows the generic error and keeps the current
                // title.
                showMessage(getString(R.string.unexpected_error));
            }
        } else if (bundle.getInt("what") == 18) {
            // Products arrive under product_list, not under the list key used by banners and
            // promos.
            products = bundle.getParcelableArrayList(getString(R.string.product_list));
            showRows(R.id.home_products, productRows(products), position -> openProduct(products.get(position)));
        }
    }

    /**
     * Each banner becomes a row of name, empty subtitle and image URL, in the given order, so row
     * i is banner i.
     */
    private List<String[]> bannerRows(List<BannerModel> banners) {
        List<String[]> rows = new ArrayList<>();
        for (BannerModel banner : banners) {
            rows.add(new String[]{banner.getBanner_name(), "", banner.getBanner_image()});
        }
        return rows;
    }

    /**
     * A category banner opens its products, a product banner its product, a page banner its URL
     * (its id) and a feature_link banner the container its id names.
     */
    private void openBanner(BannerModel banner) {
        // The type is compared case-insensitively; a type matching none of the branches does
        // nothing on tap.
        String type = banner.getType_of_banner();
        if (getString(R.string.category).equalsIgnoreCase(type)) {
            openCategory(banner.getBanner_id(), banner.getBanner_name());
        } else if (getString(R.string.product).equalsIgnoreCase(type)) {
            // The banner's id serves as the product_id, just as openProduct passes one to
            // container 4.
            openContainer("4", banner.getBanner_name(), "product_id", banner.getBanner_id(), null);
        } else if (getString(R.string.webview).equalsIgnoreCase(type) || getString(R.string.external_webview).equalsIgnoreCase(type)) {
            // A page banner carries its URL in banner_id; ACTION_VIEW hands it to whatever app
            // handles that URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getBanner_id())));
        } else if ("feature_link".equalsIgnoreCase(type)) {
            // For feature_link, the banner id is itself the container id to open.
            openContainer(banner.getBanner_id(), banner.getBanner_name(), null, null, null);
        }
    }
}
