/*
 * Shows one product fetched by its id and lets the customer pick a variant through one spinner per
 * option. The selected array holds one value per option, in option order. showOptions rebuilds
 * every spinner from it, corrects choices that no longer fit, and then derives the variant, price,
 * add-to-cart state and image. Choosing a value writes it into selected and calls showOptions
 * again, so later options follow earlier ones. The wishlist state and the description come from
 * separate requests whose replies arrive through onDataReceived.
 */
package vika127.android.app.orders.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppSession;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;
import vika127.android.app.checkout.AppConfigManager;
import vika127.android.app.checkout.UiHelper;
import vika127.android.app.orders.LibraryFragment;

/**
 * The product detail screen (container 4, feature_details "product_id"): the product with all its
 * variants (the library's ProductFetcher), a choice per option among the values that still form a variant
 * (AppConfigManager), the chosen variant's price and image, add to cart (code 9, "Sold out" for a
 * variant out of stock), add to or take off the wishlist (code 10) and the description (code 50)
 * in a web view. An unknown product says that it is no longer available.
 */
public class ProductDetailFragment extends LibraryFragment {
    /**
     * Null until the fetch succeeds.
     */
    private ProductModel product;
    /**
     * Index i holds the chosen value of option i; null where the option has no values.
     */
    private String[] selected = new String[0];
    /**
     * Null when no variant has all the chosen values, and then the price says the product is no
     * longer available.
     */
    private Variant variant;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ProductFetcher(SDKUtility.graphClient(), activity, getString(R.string.tag_analytics_pdp), false)
                .fetchProducts(featureDetails().optString("product_id"), null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    // The reply can come after the view is gone, so both branches check it; an
                    // empty result only changes the title.
                    if (getView() != null && products.isEmpty()) {
                        ((TextView) getView().findViewById(R.id.product_title)).setText(R.string.no_longer_available_quantity);
                    } else if (getView() != null) {
                        show(products.get(0));
                    }
                }, error -> showMessage(getString(R.string.check_internet)));
        view.findViewById(R.id.product_add_to_cart).setOnClickListener(button -> addToCart());
        // The activity builds the wishlist request from the shown product; its reply sets the
        // button text.
        view.findViewById(R.id.product_wishlist).setOnClickListener(button ->
                sendRequest(10, ((BaseActivity) activity).wishlistRequest(product)));
    }

    /** Back first goes back in the description's pages. */
    public boolean handleBackPress() {
        // Returns true when a back step was taken inside the description, false when the screen
        // should handle back itself.
        WebView description = getView() == null ? null : getView().findViewById(R.id.product_description);
        if (description != null && description.canGoBack()) {
            description.goBack();
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDataReceived(Bundle bundle) {
        int what = bundle.getInt("what");
        if (what == 50) {
            String description = bundle.getString(getString(R.string.bundle_pdp_desc), "");
            WebView view = requireView().findViewById(R.id.product_description);
            // The description is either a url to load or HTML to show directly.
            if (bundle.getBoolean(getString(R.string.is_desc_url))) {
                view.loadUrl(description);
            } else {
                view.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
            }
        } else if (what == 9) {
            ((BaseActivity) activity).onAction(bundle);
        } else if (what == 10 && bundle.containsKey("ID")) {
            // An ID of -1 is read as the product being kept, so the button then offers to remove
            // it; any other value offers to add it.
            showWishlist(bundle.getInt("ID") == -1);
        }
    }

    /** The wishlist button offers to take the product off when kept, else to add it. */
    private void showWishlist(boolean kept) {
        Button button = requireView().findViewById(R.id.product_wishlist);
        button.setText(kept ? R.string.remove_from_wishlist : R.string.add_to_wishlist);
        button.setVisibility(View.VISIBLE);
    }

    /** The product with all its variants: its title, options and description (code 50). */
    private void show(ProductModel product) {
        this.product = product;
        // All entries start null, so the first showOptions picks the first value of each option.
        selected = new String[product.getOptionList().size()];
        ((TextView) requireView().findViewById(R.id.product_title)).setText(product.getTitle());
        showOptions();
        // The initial wishlist state comes from the session: a found index means kept.
        showWishlist(AppSession.getInstance(activity).findWishListIndex(product) >= 0);
        Bundle request = new Bundle();
        request.putParcelable("product", product);
        // The description is asked for after the options are shown.
        sendRequest(50, request);
    }

    /** One spinner per option, each offering the values that form a variant with the choices before it. */
    private void showOptions() {
        LinearLayout box = requireView().findViewById(R.id.product_options);
        box.removeAllViews();
        for (int i = 0; i < selected.length; i++) {
            // The options are recomputed for each index with the choices made so far, so option
            // i's values depend on the choices before it as already corrected in this pass.
            ProductOptions option = AppConfigManager.getInstance()
                    .getProductOptions(product, product.getVariantList(), selected, product.getOptionList()).get(i);
            ArrayList<String> values = option.getValues();
            // A choice no longer among the values falls back to the first one: if a size change
            // leaves the chosen color unavailable, the color becomes the first color offered, or
            // null if there is none.
            if (!values.contains(selected[i])) {
                selected[i] = values.isEmpty() ? null : values.get(0);
            }
            TextView name = new TextView(activity);
            name.setText(option.getName());
            box.addView(name);
            Spinner spinner = new Spinner(activity);
            final int position = i;
            // A new choice rebuilds all spinners, which can in turn reset later choices.
            showChoices(spinner, values, values.indexOf(selected[i]), index -> {
                selected[position] = values.get(index);
                showOptions();
            });
            box.addView(spinner);
        }
        variant = chosenVariant();
        ((TextView) requireView().findViewById(R.id.product_price)).setText(variant == null
                ? getString(R.string.no_longer_available_quantity) : cleverTapHelper.formatPrice(String.valueOf(variant.getPrice())));
        // Sold out applies only to variants that track quantity; with tracking off, a quantity of
        // 0 still leaves the button enabled.
        boolean soldOut = variant != null && variant.isQuantityCheck() && variant.getQuantity() < 1;
        Button addToCart = requireView().findViewById(R.id.product_add_to_cart);
        // Disabled when there is no variant, which keeps addToCart from reading a null variant.
        addToCart.setEnabled(variant != null && !soldOut);
        addToCart.setText(soldOut ? R.string.sold_out : R.string.add_to_cart);
        // The variant's image comes first, then the product's, and an empty url when neither
        // exists.
        String image = AppConfigManager.getInstance().getVariantImageUrl(product, selected);
        if (TextUtils.isEmpty(image) && product.getImageInfo() != null) {
            image = product.getImageInfo().getSrc();
        }
        UiHelper.INSTANCE.loadImage(activity, (ImageView) requireView().findViewById(R.id.product_image), image == null ? "" : image);
    }

    /** The variant with the chosen value of every option; null when none has them. */
    private Variant chosenVariant() {
        // The first variant whose option entries match by position wins; with no options at all
        // the inner loop checks nothing and the first variant is taken.
        for (Variant candidate : product.getVariantList()) {
            boolean matches = true;
            for (int i = 0; i < selected.length; i++) {
                ArrayList<ProductOptions> values = candidate.getOptionList();
                // A variant's i-th option entry carries its value as its name; a missing or
                // shorter option list fails the match.
                matches &= values != null && i < values.size() && values.get(i).getName().equals(selected[i]);
            }
            if (matches) {
                return candidate;
            }
        }
        return null;
    }

    private void addToCart() {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variant.getVariants_Id());
        item.setQuantity(1);
        Bundle request = new Bundle();
        request.putString("TAG", getString(R.string.add));
        request.putParcelable(getString(R.string.cart_item), item);
        sendRequest(9, request);
    }
}
