/*
 * Keeps the page's state in selectedOptions, one entry per option position, and derives the rest
 * from it. findVariant matches those values against each variant's option list, and
 * updateOptionViews, updateProductViews and updateImage redraw the value chips, the price and cart
 * button, and the image. Each value listener empties the tapped position and every later one,
 * writes the tapped value, then calls updateSelectedVariant before the redraws, so the redraws
 * read the new variant. onCreate and the full product load both run selectVariant and then the
 * same redraws. Requests 50, 9 and 10 go out through BaseActivity.sendRequest, and their replies
 * come back into onDataReceived.
 */
package vika127.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.VariantSubscriptionPlanModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppSession;
import vika127.android.app.R;
import vika127.android.app.checkout.AppConfigManager;
import vika127.android.app.checkout.UiHelper;

/**
 * The product page, opened with the product under "TAG" (and optionally the variant id under
 * "ID", "isFromPLPAddToCart" and "SOURCE PAGE"). It shows the image of the chosen variant (a tap
 * opens the images full screen), the title, the chosen variant's price, one row per option with
 * its values as buttons (swatch images for the options the swatch config styles as "swatch") and
 * its chooser (a dialog or an inline list, by settings.pdp.option_display_config), the link button
 * of settings.pdp.link_button, the description (code 50), the reviews button (the pdp reviews
 * integration), add to or take off the wishlist (code 10), the purchase options of a variant with
 * a selling plan (one-time or the plan, when settings.pdp.integrations.subscription shows them)
 * and add to cart (code 9, with the chosen plan). Options named in the variant config's option_list
 * ("hide_listed_options") get no row and take the first value that still fits.
 * The listeners and the swatch image target are the nested classes at the end.
 */
public class ProductDetailsActivity extends BaseActivity {
    /**
     * Set to this in onCreate; SwatchImageTarget reads resources through it.
     */
    Context context;
    /**
     * The shared AppConfigManager. It works out the values each option still has, the variant
     * image URLs and the circular swatch bitmaps.
     */
    AppConfigManager productHelper;
    ProductModel productModel;
    /**
     * Replaced together with allOptions when loadAllDetails receives the full product.
     */
    ArrayList<Variant> variantList;
    /**
     * Its size fixes the length of selectedOptions, and each variant's option list is read by the
     * same positions.
     */
    ArrayList<ProductOptions> allOptions;
    /** The value chosen for each option, "" when none. */
    String[] selectedOptions;
    /** True once the customer chose a value (or opened the page on a variant). */
    boolean optionSelectedByUser;
    /** settings.pdp.option_display_config: "display_list_type" "dialog" or "list". */
    JSONObject optionDisplayConfig;
    /** The link of settings.pdp.link_button. */
    IntegrationsModel linkModel;

    /**
     * The variant that matches every chosen value, or null while a value is empty or no variant
     * fits. Add to cart, the variant title, the sold-out state and the selling plan read only this
     * field; the price and the image fall back to findVariant(false) when it is null.
     */
    private Variant selectedVariant;
    /**
     * Non-null only under hide_listed_options. When it has entries, value taps use the listeners
     * that fill the listed options by themselves.
     */
    private JSONArray hiddenOptions;
    /**
     * Null until onConfigLoaded runs, so until then every option draws text chips.
     */
    private JSONObject swatchConfig;
    /**
     * When true, a successful add to cart reply closes the page.
     */
    private boolean isFromPLPAddToCart;
    /**
     * Sent with the cart request under "SOURCE PAGE"; it stays "" when the intent has no such
     * extra.
     */
    private String sourcePage = "";
    /**
     * Position of the shown image in the product's image list, so the full-screen view opens on
     * that image.
     */
    private int imageIndex;
    /**
     * The last option dialog shown; updateOptionViews dismisses it, so choosing a value closes it.
     */
    private AlertDialog optionDialog;

    private ImageView productImage;
    private TextView titleText;
    private TextView priceText;
    private TextView compareAtPriceText;
    private TextView variantTitleText;
    private TextView descriptionText;
    private LinearLayout optionsContainer;
    private LinearLayout optionListContainer;
    private Button addToCartButton;
    private Button reviewsButton;
    private Button wishlistButton;
    /**
     * Shown only while sellingPlan() returns a plan; subscribeButton's checked state decides
     * whether add to cart sends that plan.
     */
    private RadioGroup purchaseOptions;
    private RadioButton subscribeButton;
    /**
     * Read from settings.pdp.integrations.subscription "show"; it is false when any level of that
     * path is missing.
     */
    private boolean showSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity starts binding the library's service here. Requests sent before the binding
        // completes wait in its queue.
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView also installs the toolbar, and it has to run before the
        // findViewById calls below.
        setContentView(R.layout.activity_product_details);
        context = this;
        productHelper = AppConfigManager.getInstance();
        Intent intent = getIntent();
        // The intent must carry a ProductModel under "TAG", because the following lines read it
        // directly.
        productModel = intent.getParcelableExtra("TAG");
        isFromPLPAddToCart = intent.getBooleanExtra("isFromPLPAddToCart", false);
        // The hasExtra check keeps sourcePage at "" rather than null when the extra is absent.
        if (intent.hasExtra("SOURCE PAGE")) {
            sourcePage = intent.getStringExtra("SOURCE PAGE");
        }
        variantList = productModel.getVariantList();
        allOptions = productModel.getOptionList();

        productImage = findViewById(R.id.product_details_image);
        titleText = findViewById(R.id.product_details_title);
        priceText = findViewById(R.id.product_details_price);
        compareAtPriceText = findViewById(R.id.product_details_compare_price);
        // The compare-at price is drawn struck through for as long as the page lives.
        compareAtPriceText.setPaintFlags(compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        variantTitleText = findViewById(R.id.product_details_variant_title);
        descriptionText = findViewById(R.id.product_details_description);
        optionsContainer = findViewById(R.id.product_details_options);
        optionListContainer = findViewById(R.id.product_details_option_list);
        addToCartButton = findViewById(R.id.product_details_add_to_cart);
        reviewsButton = findViewById(R.id.product_details_reviews);
        wishlistButton = findViewById(R.id.product_details_wishlist);
        purchaseOptions = findViewById(R.id.product_details_purchase_options);
        subscribeButton = findViewById(R.id.product_details_subscribe);

        // The title may contain HTML entities, so it is decoded for both the page and the toolbar.
        titleText.setText(Html.fromHtml(productModel.getTitle()));
        setScreenTitle(Html.fromHtml(productModel.getTitle()));
        // Must run before the first redraw, which reads hiddenOptions and showSubscription. It
        // also reveals the link button.
        readSettings();
        // The id is read as a plain object because the sender may put a number or a string.
        // String.valueOf turns it into the text that is compared with getVariants_Id.
        Object variantId = intent.getExtras().get("ID");
        selectVariant(variantId == null ? "" : String.valueOf(variantId));
        // A partial product is first drawn with what it has, then drawn again once the full
        // product arrives.
        if (!productModel.isAllDetailsAvailable()) {
            loadAllDetails(variantId == null ? "" : String.valueOf(variantId));
        }
        productImage.setOnClickListener(view -> openFullScreen());
        addToCartButton.setOnClickListener(view -> addToCart());
        reviewsButton.setOnClickListener(view -> openReviews());
        // An index of 0 or more means the wishlist already holds the product.
        showWishlist(AppSession.getInstance(this).findWishListIndex(productModel) >= 0);
        // The button text changes only when the reply to code 10 arrives in onDataReceived.
        wishlistButton.setOnClickListener(view -> sendRequest(10, wishlistRequest(productModel)));
        findViewById(R.id.product_details_share).setOnClickListener(view ->
                UiHelper.INSTANCE.shareProduct(this, productModel, getString(R.string.tag_analytics_pdp)));

        // First draw. updateImage(false) shows the main image unless the page was opened on a
        // variant, which has already set optionSelectedByUser.
        updateOptionViews();
        updateProductViews();
        updateImage(false);

        Bundle request = new Bundle();
        request.putParcelable("product", productModel);
        // Usually sent before the service is bound, so BaseActivity queues it. The description
        // comes back in onDataReceived under code 50.
        sendRequest(50, request);
        // The config arrives on the main thread, and only object1 is used. On error onConfigLoaded
        // never runs, so the chips stay text.
        new GetConfigHandler(this, getString(R.string.tag_analytics_pdp), new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onConfigLoaded((JSONObject) model.object1), error -> {
                });
    }

    /** A product from a list holds its default variant only: the page loads all of them. */
    private void loadAllDetails(String variantId) {
        // The fetch runs on the io scheduler and the result is observed on the main thread,
        // because the callback touches views.
        new ProductFetcher(SDKUtility.graphClient(), this, getString(R.string.tag_analytics_pdp), false)
                .fetchProducts(productModel.getProduct_id(), null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    // An empty result leaves the partial product and its views as they are.
                    if (!products.isEmpty()) {
                        productModel = products.get(0);
                        variantList = productModel.getVariantList();
                        allOptions = productModel.getOptionList();
                        // Re-selects with the same id against the new variants, because the old
                        // selectedOptions may not fit the full option list.
                        selectVariant(variantId);
                        updateOptionViews();
                        updateProductViews();
                        updateImage(false);
                    }
                }, error -> {
                });
    }

    /** The option display config, the link button and the options the variant config hides. */
    private void readSettings() {
        // Each level, settings and then pdp, is optional. A missing level skips the whole block.
        JSONObject pdp = productHelper.getAppDetails(this).optJSONObject("settings");
        pdp = pdp == null ? null : pdp.optJSONObject("pdp");
        if (pdp != null) {
            optionDisplayConfig = pdp.optJSONObject("option_display_config");
            JSONObject integrations = pdp.optJSONObject("integrations");
            JSONObject subscription = integrations == null ? null : integrations.optJSONObject("subscription");
            showSubscription = subscription != null && subscription.optBoolean("show");
            JSONObject link = pdp.optJSONObject("link_button");
            if (link != null) {
                linkModel = new IntegrationsModel();
                linkModel.setValue(link.optString("value"));
                // Any position other than exactly "top" uses the bottom button.
                boolean top = "top".equals(link.optString("position"));
                Button button = findViewById(top ? R.id.product_details_link_top : R.id.product_details_link_bottom);
                button.setText(link.optString("label"));
                button.setVisibility(View.VISIBLE);
                // The two listener types build the link in the same way; they differ only in the
                // button they are attached to.
                button.setOnClickListener(top ? new TopLinkListener(this, link.optString("dim"), link.optString("format"))
                        : new BottomLinkListener(this, link.optString("dim"), link.optString("format")));
            }
        }
        // variantConfig is a static, app-wide object. Its option_list is used only when the
        // display type is hide_listed_options.
        if (AppConfig.variantConfig != null
                && "hide_listed_options".equals(AppConfig.variantConfig.optString("variant_options_display_type"))) {
            hiddenOptions = AppConfig.variantConfig.optJSONArray("option_list");
        }
    }

    /** The pdp settings: the swatch styles of the options, and the reviews button. */
    private void onConfigLoaded(JSONObject settings) {
        // Read here rather than in readSettings because it comes from the asynchronous pdp config.
        swatchConfig = settings.optJSONObject("variant_swatch_king_config");
        JSONObject reviews = settings.optJSONObject("reviews");
        if (reviews != null && reviews.optBoolean("show")) {
            // The review type is stored in the button's tag, and openReviews passes it on as the
            // "type" extra.
            reviewsButton.setTag(reviews.optString("type"));
            reviewsButton.setVisibility(View.VISIBLE);
        }
        // Redraws so that options named in option_styles switch to swatch chips.
        updateOptionViews();
    }

    /** Chooses the variant with the given id, else the first one in stock, else the first. */
    private void selectVariant(String variantId) {
        // Example: for variants A (tracked, quantity 0), B (untracked) and C, with C's id given, B
        // is taken as the fallback and then C replaces it. The id test runs first for each variant
        // and breaks the loop, so an id match wins over an earlier in-stock pick.
        Variant chosen = null;
        for (Variant variant : variantList) {
            if (variant.getVariants_Id().equals(variantId)) {
                chosen = variant;
                optionSelectedByUser = true;
                break;
            }
            // A variant whose quantity is not tracked counts as available.
            if (chosen == null && (!variant.isQuantityCheck() || variant.getQuantity() >= 1)) {
                chosen = variant;
            }
        }
        if (chosen == null) {
            // When every variant is sold out, the first one is used; variantList must not be
            // empty.
            chosen = variantList.get(0);
        }
        // Copies each value of the chosen variant, so selectedOptions starts complete. The chosen
        // variant's option list must have at least allOptions.size() entries.
        selectedOptions = new String[allOptions.size()];
        for (int i = 0; i < selectedOptions.length; i++) {
            selectedOptions[i] = chosen.getOptionList().get(i).getName();
        }
        selectedVariant = chosen;
    }

    /** The variant of the chosen values; null when a value is missing or no variant has them. */
    void updateSelectedVariant() {
        // The listeners call this right after changing selectedOptions and before any redraw.
        selectedVariant = findVariant(true);
    }

    /** The first variant with the chosen values; with complete, one whose every value is chosen. */
    private Variant findVariant(boolean complete) {
        for (Variant variant : variantList) {
            boolean matches = true;
            for (int i = 0; matches && i < selectedOptions.length; i++) {
                // Example: with selectedOptions {"Red", ""}, complete=true fails at the empty
                // position, so no variant matches. complete=false lets the empty position match
                // anything, so the first Red variant is returned. Filled values are compared
                // ignoring case.
                matches = TextUtils.isEmpty(selectedOptions[i]) ? !complete
                        : selectedOptions[i].equalsIgnoreCase(variant.getOptionList().get(i).getName());
            }
            if (matches) {
                return variant;
            }
        }
        return null;
    }

    /** One row per shown option, its values limited to those that still form a variant. */
    void updateOptionViews() {
        // Closes the dialog of the option just chosen, since its rows belong to views that are
        // about to be rebuilt.
        if (optionDialog != null) {
            optionDialog.dismiss();
        }
        // The inline list is emptied and hidden on every redraw, so a choice from it closes it.
        optionListContainer.removeAllViews();
        optionListContainer.setVisibility(View.GONE);
        optionsContainer.removeAllViews();
        // Given the current choices, this returns the values each option position still has. Its
        // index i is the same position as in selectedOptions and the listeners, and it is kept
        // even when rows are skipped.
        ArrayList<ProductOptions> options = productHelper.getProductOptions(productModel, variantList, selectedOptions, allOptions);
        for (int i = 0; i < options.size(); i++) {
            ProductOptions option = options.get(i);
            // An option that is hidden, has no values left, or includes the default title value
            // gets no row.
            if (isHidden(option.getName()) || option.getValues().isEmpty()
                    || option.getValues().contains(getString(R.string.default_title_value))) {
                continue;
            }
            View row = getLayoutInflater().inflate(R.layout.product_options_container, optionsContainer, false);
            TextView header = row.findViewById(R.id.action_product_details_option_1_TextView);
            header.setText(getString(R.string.select_varient) + " " + option.getName());
            // The header and the arrow image share one chooser, which opens either the dialog or
            // the inline list.
            View.OnClickListener chooser = new OptionChooserListener(this, option.getValues(), option.getName(), i);
            header.setOnClickListener(chooser);
            row.findViewById(R.id.action_product_details_option_1_ImageView).setOnClickListener(chooser);
            // The horizontal scroll view is not used; the values go into the FlowLayout, which
            // wraps them onto new lines.
            row.findViewById(R.id.action_product_details_option_1_HorizontalScrollView).setVisibility(View.GONE);
            FlowLayout values = row.findViewById(R.id.action_product_details_option_1_FlowLayout);
            // A non-null shape means the option is drawn with swatch image chips instead of text.
            String shape = swatchShape(option.getName());
            for (String value : option.getValues()) {
                boolean selected = value.equals(selectedOptions[i]);
                View chip = shape == null ? textChip(value, selected) : swatchChip(value, i, shape);
                // The tag carries the raw value, which the listeners write back into
                // selectedOptions.
                chip.setTag(value);
                chip.setBackgroundResource(selected ? R.drawable.selected_rectangle_border_2 : R.drawable.rectangle_border_variant);
                // When options are hidden, a tap also fills the hidden options that follow it.
                chip.setOnClickListener(hiddenOptions != null && hiddenOptions.length() > 0
                        ? new HiddenOptionsValueListener(this, i, hiddenOptions) : new OptionValueListener(this, i));
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                values.addView(chip, params);
            }
            optionsContainer.addView(row);
        }
    }

    /**
     * Names must match exactly, including case.
     */
    private boolean isHidden(String optionName) {
        for (int i = 0; hiddenOptions != null && i < hiddenOptions.length(); i++) {
            if (optionName.equals(hiddenOptions.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The shape of the swatch style the swatch config gives the option, or null when it has none. */
    private String swatchShape(String optionName) {
        JSONArray optionStyles = swatchConfig == null ? null : swatchConfig.optJSONArray("option_styles");
        for (int i = 0; optionStyles != null && i < optionStyles.length(); i++) {
            JSONObject optionStyle = optionStyles.optJSONObject(i);
            // The option name is matched ignoring case, and the style must be exactly "swatch".
            // The first swatch style's shape then applies to every swatch option.
            if (optionName.equalsIgnoreCase(optionStyle.optString("name")) && "swatch".equals(optionStyle.optString("style"))) {
                JSONArray styles = swatchConfig.optJSONObject("styles").optJSONArray("swatch");
                return styles.optJSONObject(0).optString("shape");
            }
        }
        return null;
    }

    private View textChip(String value, boolean selected) {
        View chip = getLayoutInflater().inflate(R.layout.product_options_layout_2, optionsContainer, false);
        TextView text = chip.findViewById(R.id.product_options_textView);
        text.setText(Html.fromHtml(value));
        if (selected) {
            text.setTextColor(getResources().getColor(R.color.variant_option_selected_text_color));
        }
        return chip;
    }

    /** A value as the image of the variant with it (after the values chosen before it). */
    private View swatchChip(String value, int optionPosition, String shape) {
        View chip = getLayoutInflater().inflate(R.layout.product_options_image_layout, optionsContainer, false);
        ((TextView) chip.findViewById(R.id.selected_view)).setText(Html.fromHtml(value));
        // Example: for position 2 with selectedOptions {"Red", "M", ...} and value "Cotton",
        // leading becomes {"Red", "M", "Cotton"}. The image URL is then taken for a variant with
        // those leading values.
        String[] leading = new String[optionPosition + 1];
        System.arraycopy(selectedOptions, 0, leading, 0, optionPosition);
        leading[optionPosition] = value;
        SuperImageView image = chip.findViewById(R.id.circular_image);
        DotProgressBar progress = chip.findViewById(R.id.swatch_progressBar);
        // Glide loads the image as a bitmap, and SwatchImageTarget hides the progress bar and
        // draws the image in the given shape.
        Glide.with(this).asBitmap().load(productHelper.getVariantImageUrl(productModel, leading))
                .into(new SwatchImageTarget(this, progress, image, shape));
        return chip;
    }

    /** Title line, price and compare-at price of the chosen (or first fitting) variant, and add to cart. */
    void updateProductViews() {
        // The price falls back to the first partial match, so a price stays visible while a later
        // value is still empty.
        Variant variant = selectedVariant != null ? selectedVariant : findVariant(false);
        if (variant != null) {
            priceText.setText(utility.formatPrice(String.valueOf(variant.getPrice()), "product.price"));
            compareAtPriceText.setText(utility.formatPrice(String.valueOf(variant.getOriginal_price()), "product.compare_at_price"));
            // Shown only when the original price is strictly higher. Example: 30 against 25 shows
            // it, and 25 against 25 hides it.
            compareAtPriceText.setVisibility(variant.getOriginal_price() > variant.getPrice() ? View.VISIBLE : View.GONE);
        }
        String variantTitle = selectedVariant == null ? "" : selectedVariant.getTitle();
        variantTitleText.setText(variantTitle);
        // The variant title shows only after a user choice, or when the page was opened on a
        // variant, and only when it is non-empty and does not contain the default title value.
        variantTitleText.setVisibility(optionSelectedByUser && !TextUtils.isEmpty(variantTitle)
                && !variantTitle.contains(getString(R.string.default_title_value)) ? View.VISIBLE : View.GONE);
        // Sold out needs a tracked variant with a quantity below 1. A null selectedVariant keeps
        // the button enabled, so addToCart can name the value that is missing.
        boolean soldOut = selectedVariant != null && selectedVariant.isQuantityCheck() && selectedVariant.getQuantity() < 1;
        addToCartButton.setEnabled(!soldOut);
        addToCartButton.setText(soldOut ? R.string.sold_out : R.string.addToCart);
        VariantSubscriptionPlanModel plan = sellingPlan();
        purchaseOptions.setVisibility(plan == null ? View.GONE : View.VISIBLE);
        if (plan != null) {
            // The subscribe label ends with the plan's name.
            subscribeButton.setText(getString(R.string.label_subscribe) + ": " + plan.getSelling_plan_name());
        }
    }

    /** The chosen variant's selling plan when the purchase options show, else null. */
    private VariantSubscriptionPlanModel sellingPlan() {
        // Null when the purchase options are switched off or no variant is chosen; otherwise the
        // variant's plan model is returned as it is.
        return showSubscription && selectedVariant != null ? selectedVariant.getVariantSubscriptionPlanModel() : null;
    }

    /** The wishlist button offers to take the product off when kept, else to add it. */
    private void showWishlist(boolean kept) {
        wishlistButton.setText(kept ? R.string.remove_from_wishlist : R.string.add_to_wishlist);
    }

    /** Shows the image of the chosen (or first fitting) variant when toVariant, else the main image. */
    private void updateImage(boolean toVariant) {
        ArrayList<ImageInfo> images = productModel.getImageInfoList();
        Variant variant = selectedVariant != null ? selectedVariant : findVariant(false);
        // Resets to the main image, which is used whenever the variant has no image or its image
        // is not found in the list.
        imageIndex = 0;
        if ((toVariant || optionSelectedByUser) && variant != null && variant.getImageInfoArrayList() != null
                && !variant.getImageInfoArrayList().isEmpty()) {
            ImageInfo variantImage = variant.getImageInfoArrayList().get(0);
            for (int i = 0; i < images.size(); i++) {
                // An image matches by source or by image id. There is no break, so the last match
                // in the list wins.
                if (images.get(i).getSrc().equals(variantImage.getSrc())
                        || (variantImage.getImageId() != null && variantImage.getImageId().equals(images.get(i).getImageId()))) {
                    imageIndex = i;
                }
            }
        }
        // Nothing loads when the product has no images.
        if (images != null && !images.isEmpty()) {
            UiHelper.INSTANCE.loadImage(this, productImage, images.get(imageIndex).getSrc());
        }
    }

    private void openFullScreen() {
        // The URLs keep the product's order, so "position" points at the image that is shown.
        ArrayList<String> urls = new ArrayList<>();
        for (ImageInfo image : productModel.getImageInfoList()) {
            urls.add(image.getSrc());
        }
        Intent intent = new Intent(this, ProductFullScreenActivity.class);
        intent.putStringArrayListExtra("imageUrls", urls);
        intent.putExtra("position", imageIndex);
        startActivity(intent);
    }

    private void openReviews() {
        Intent intent = new Intent(this, ProductReviewActivity.class);
        intent.putExtra("Product_id", productModel.getProduct_id());
        // The tag is set in onConfigLoaded, together with the button becoming visible.
        intent.putExtra("type", (String) reviewsButton.getTag());
        startActivity(intent);
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /** The option's values as a list of rows; a tap chooses the value (OptionListRowListener). */
    private LinearLayout optionList(ArrayList<String> values, int optionPosition) {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) getResources().getDimension(R.dimen.top_margin_10);
        for (String value : values) {
            TextView row = new TextView(this);
            row.setText(Html.fromHtml(value));
            row.setTag(value);
            // The horizontal padding is twice the vertical padding.
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setTextColor(getResources().getColor(R.color.text_color));
            // Each row gets hiddenOptions, so choosing from the list also fills the hidden options
            // that follow.
            row.setOnClickListener(new OptionListRowListener(this, optionPosition, hiddenOptions));
            list.addView(row);
        }
        return list;
    }

    private void showOptionDialog(ArrayList<String> values, String optionTitle, int optionPosition) {
        // Kept in optionDialog so the redraw after a choice can dismiss it.
        optionDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_varient) + " " + optionTitle)
                .setView(optionList(values, optionPosition))
                .show();
    }

    /** The option's values as an inline list under the option rows. */
    void showOptionList(ArrayList<String> values, String optionTitle, int optionPosition) {
        // Only one option's list shows at a time; a new chooser tap replaces the previous one.
        optionListContainer.removeAllViews();
        TextView title = new TextView(this);
        title.setText(getString(R.string.select_varient) + " " + optionTitle);
        title.setTextColor(getResources().getColor(R.color.text_color));
        optionListContainer.addView(title);
        optionListContainer.addView(optionList(values, optionPosition));
        optionListContainer.setVisibility(View.VISIBLE);
    }

    private void openLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private void addToCart() {
        // Example: with {"Red", ""} the message names allOptions[1]. When every value is filled
        // but no variant has them, the method returns with no message.
        if (selectedVariant == null) {
            for (int i = 0; i < selectedOptions.length; i++) {
                if (TextUtils.isEmpty(selectedOptions[i])) {
                    showMessage(getString(R.string.please_select) + allOptions.get(i).getName());
                    return;
                }
            }
            return;
        }
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(productModel);
        item.setQuantity(1);
        // The variant's position in the current variantList goes with its id.
        item.setVariantIndex(variantList.indexOf(selectedVariant));
        item.setVariant_id(selectedVariant.getVariants_Id());
        VariantSubscriptionPlanModel plan = sellingPlan();
        // The plan is sent only while the purchase options show and subscribe is checked.
        // Otherwise both plan fields are "", which is a one-time purchase.
        boolean subscribed = plan != null && subscribeButton.isChecked();
        item.setSelling_plan_id(subscribed ? plan.getSelling_plan_id() : "");
        item.setSubscriptionString(subscribed ? plan.getSubscriptionString() : "");
        Bundle request = new Bundle();
        request.putString("TAG", getString(R.string.add));
        request.putParcelable(getString(R.string.cart_item), item);
        request.putString("SOURCE PAGE", sourcePage);
        // The reply arrives in onDataReceived under code 9.
        sendRequest(9, request);
    }

    /**
     * The description (50), the add to cart answer (9; a page opened from a list's add to cart
     * closes once added) and the wishlist's (10: an "ID" of -1 means the product was added).
     */
    @Override
    public void onDataReceived(Bundle bundle) {
        // "what" is put into the reply by BaseActivity's reply handler.
        if (bundle.getInt("what") == 50 && bundle.containsKey(getString(R.string.bundle_pdp_desc))) {
            descriptionText.setText(Html.fromHtml(bundle.getString(getString(R.string.bundle_pdp_desc))));
        } else if (bundle.getInt("what") == 9) {
            onAction(bundle);
            // Only a successful add closes a page that was opened from a list's add to cart.
            if (isFromPLPAddToCart && bundle.getBoolean("REQUEST_STATUS")) {
                finish();
            }
        } else if (bundle.getInt("what") == 10 && bundle.containsKey("ID")) {
            // -1 means the product is now kept, so the button offers to take it off; any other ID
            // offers to add it.
            showWishlist(bundle.getInt("ID") == -1);
        }
    }

    /**
     * Opens the link of settings.pdp.link_button from the top button.
     */
    static class TopLinkListener implements View.OnClickListener {
        final ProductDetailsActivity activity;
        final String dim;
        final String format;

        TopLinkListener(ProductDetailsActivity activity, String dim, String format) {
            this.activity = activity;
            this.dim = dim;
            this.format = format;
        }

        /**
         * Only the literal token "product_handle" in the link value is replaced, and only when dim
         * is exactly that token. Any other dim leaves the link unchanged.
         */
        @Override
        public void onClick(View view) {
            String link = activity.linkModel.getValue();
            if (!TextUtils.isEmpty(dim)) {
                if (dim.equals("product_handle")) {
                    link = link.replace("product_handle", activity.productModel.getProductHandle());
                }
            }

            // The format is applied only when it is non-empty. Example: a value
            // "/products/product_handle" with dim "product_handle" and the handle "blue-shirt"
            // becomes "/products/blue-shirt" before formatting.
            String formattedLink = !TextUtils.isEmpty(format) ? activity.utility.applyFormat(link, format) : link;
            activity.openLink(formattedLink);
        }
    }

    /**
     * Used by the value chips when no options are hidden.
     */
    static class OptionValueListener implements View.OnClickListener {
        final ProductDetailsActivity activity;
        final int optionPosition;

        OptionValueListener(ProductDetailsActivity activity, int optionPosition) {
            this.activity = activity;
            this.optionPosition = optionPosition;
        }

        @Override
        public void onClick(View view) {
            activity.optionSelectedByUser = true;
            // Example: with three options, tapping a value of option 0 empties options 1 and 2.
            // selectedVariant then becomes null until they are chosen again, and the price falls
            // back to the first partial match.
            for (int i = optionPosition; i < activity.selectedOptions.length; i++) {
                activity.selectedOptions[i] = "";
            }
            activity.selectedOptions[optionPosition] = (String) view.getTag();
            // Must come before the redraws, which all read selectedVariant.
            activity.updateSelectedVariant();
            // true shows the image of the newly chosen variant instead of the main image.
            activity.updateImage(true);
            activity.updateOptionViews();
            activity.updateProductViews();
        }
    }

    static class OptionChooserListener implements View.OnClickListener {
        final ProductDetailsActivity activity;
        /**
         * Holds the option's current values as passed from updateOptionViews, and is handed to the
         * dialog or to the inline list.
         */
        final ArrayList listItem;
        final int optionPosition;
        final String optionTitle;

        OptionChooserListener(ProductDetailsActivity activity, ArrayList listItem, String optionTitle, int optionPosition) {
            this.activity = activity;
            this.listItem = listItem;
            this.optionTitle = optionTitle;
            this.optionPosition = optionPosition;
        }

        @Override
        public void onClick(View view) {
            try {
                String str;
                // With no config or no display_list_type key the chooser is a dialog. Any value
                // other than "dialog" gives the inline list.
                if (activity.optionDisplayConfig == null || !activity.optionDisplayConfig.has("display_list_type")) {
                    str = "dialog";
                } else {
                    str = activity.optionDisplayConfig.getString("display_list_type");
                }
                if (str.equals("dialog")) {
                    activity.showOptionDialog(listItem, optionTitle, optionPosition);
                } else {
                    activity.showOptionList(listItem, optionTitle, optionPosition);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the loaded bitmap in the shape named by shape, hiding the progress bar first.
     */
    static class SwatchImageTarget extends CustomTarget<Bitmap> {
        final ProductDetailsActivity activity;
        final SuperImageView imageView;
        final DotProgressBar progressBar;
        final String shape;

        SwatchImageTarget(ProductDetailsActivity activity, DotProgressBar progressBar, SuperImageView imageView, String shape) {
            this.activity = activity;
            this.progressBar = progressBar;
            this.imageView = imageView;
            this.shape = shape;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Bitmap defaultImage;
            RoundedBitmapDrawable roundedIcon;
            // "circle" is compared exactly, while the other shapes are compared ignoring case.
            if (shape.equals("circle")) {
                defaultImage = resource;
                // Only images smaller than 150 px on both sides are scaled up. Example: 100×120 is
                // scaled to the square size, while 200×100 keeps its size because its width is not
                // below 150.
                if (defaultImage.getWidth() < 150 && defaultImage.getHeight() < 150) {
                    defaultImage = Bitmap.createScaledBitmap(defaultImage, (int) activity.getResources().getDimension(R.dimen.top_margin_60), (int) activity.getResources().getDimension(R.dimen.top_margin_60), false);
                }
                // productHelper cuts the bitmap to a circle, which is shown as a plain bitmap.
                Bitmap circleImage = activity.productHelper.getCircularBitmap(defaultImage);
                imageView.setImageBitmap(circleImage);
                imageView.invalidate();
                return;
            }

            defaultImage = resource;
            if (defaultImage.getWidth() < 150 && defaultImage.getHeight() < 150) {
                if (shape.equalsIgnoreCase("landscape")) {
                    // Landscape is twice as wide as it is tall.
                    defaultImage = Bitmap.createScaledBitmap(defaultImage, (int) activity.getResources().getDimension(R.dimen.top_margin_50) * 2, (int) activity.getResources().getDimension(R.dimen.top_margin_50), false);
                } else if (shape.equalsIgnoreCase("portrait")) {
                    // Portrait is top_margin_70 wide and twice top_margin_45 tall. Any other shape
                    // keeps the loaded size.
                    defaultImage = Bitmap.createScaledBitmap(defaultImage, (int) activity.getResources().getDimension(R.dimen.top_margin_70), (int) activity.getResources().getDimension(R.dimen.top_margin_45) * 2, false);
                }
            }
            roundedIcon = RoundedBitmapDrawableFactory.create(activity.context.getResources(), defaultImage);
            imageView.setImageDrawable(roundedIcon);
            imageView.invalidate();
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // Shows the product's no-image icon, rounded to a circle only for the "circle" shape.
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Bitmap defaultImage = BitmapFactory.decodeResource(activity.context.getResources(), R.drawable.icon_product_no_image);
            RoundedBitmapDrawable roundedIcon = RoundedBitmapDrawableFactory.create(activity.context.getResources(), defaultImage);
            if (shape.equals("circle")) {
                roundedIcon.setCircular(true);
            }
            imageView.setImageDrawable(roundedIcon);
        }
    }

    /**
     * Used by the rows of the option dialog and of the inline list; it gets hiddenOptions as
     * optionValues.
     */
    static class OptionListRowListener implements View.OnClickListener {
        final ProductDetailsActivity activity;
        final int optionPosition;
        final JSONArray optionValues;

        OptionListRowListener(ProductDetailsActivity activity, int optionPosition, JSONArray optionValues) {
            this.activity = activity;
            this.optionPosition = optionPosition;
            this.optionValues = optionValues;
        }

        @Override
        public void onClick(View view) {
            // Empties the tapped position and every later one, so choices made after it have to be
            // made again.
            for (int i = optionPosition; i < activity.selectedOptions.length; i++) {
                activity.selectedOptions[i] = "";
            }
            activity.selectedOptions[optionPosition] = (String) view.getTag();
            // With no hidden options, only the tapped value is set.
            if (optionValues != null && optionValues.length() > 0) {
                // For each later position, the options are rebuilt from the current selection. If an
                // option's name is listed in optionValues, its first value is picked.
                for (int i = optionPosition; i < activity.selectedOptions.length; i++) {
                    try {
                        // The options are recomputed for each i, so a value filled at one position
                        // narrows the values offered at the next. An index past the list throws,
                        // and the catch leaves that position as it is.
                        ProductOptions productOptions = activity.productHelper.getProductOptions(activity.productModel, activity.variantList, activity.selectedOptions, activity.allOptions).get(i);
                        for (int j = 0; j < optionValues.length(); j++) {
                            String valueAt = optionValues.getString(j);
                            if (productOptions.getName().equals(valueAt)) {
                                ArrayList<String> values = productOptions.getValues();
                                // The first remaining value is taken. An empty list throws here,
                                // and the catch leaves the position "".
                                activity.selectedOptions[i] = values.get(0);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // The variant is updated before the redraws, which read it.
            activity.updateSelectedVariant();
            activity.updateImage(true);
            activity.updateOptionViews();
            activity.updateProductViews();
        }
    }

    /**
     * Opens the link of settings.pdp.link_button from the bottom button, built in the same way as
     * the top one.
     */
    static class BottomLinkListener implements View.OnClickListener {
        final ProductDetailsActivity activity;
        final String dim;
        final String format;

        BottomLinkListener(ProductDetailsActivity activity, String dim, String format) {
            this.activity = activity;
            this.dim = dim;
            this.format = format;
        }

        @Override
        public void onClick(View view) {
            String link = activity.linkModel.getValue();
            if (!TextUtils.isEmpty(dim)) {
                if (dim.equals("product_handle")) {
                    link = link.replace("product_handle", activity.productModel.getProductHandle());
                }
            }

            String formattedLink = !TextUtils.isEmpty(format) ? activity.utility.applyFormat(link, format) : link;
            activity.openLink(formattedLink);
        }
    }

    /**
     * Used by the value chips when hiddenOptions has entries.
     */
    static class HiddenOptionsValueListener implements View.OnClickListener {
        final ProductDetailsActivity activity;
        final int optionPosition;
        final JSONArray optionValues;

        HiddenOptionsValueListener(ProductDetailsActivity activity, int optionPosition, JSONArray optionValues) {
            this.activity = activity;
            this.optionPosition = optionPosition;
            this.optionValues = optionValues;
        }

        @Override
        public void onClick(View view) {
            // Marks a user choice, which lets the variant title show and the image follow the
            // variant.
            activity.optionSelectedByUser = true;
            for (int i = optionPosition; i < activity.selectedOptions.length; i++) {
                activity.selectedOptions[i] = "";
            }
            activity.selectedOptions[optionPosition] = (String) view.getTag();
            if (optionValues != null && optionValues.length() > 0) {
                // Each later position whose option name appears in optionValues gets that option's
                // first value, using options recomputed from the selection so far.
                for (int i = optionPosition; i < activity.selectedOptions.length; i++) {
                    try {
                        // Example: with Color, Size and Material, and Material hidden, tapping
                        // "Red" empties Size and Material, and then Material gets its first value
                        // left for Red.
                        ProductOptions productOptions = activity.productHelper.getProductOptions(activity.productModel, activity.variantList, activity.selectedOptions, activity.allOptions).get(i);
                        for (int j = 0; j < optionValues.length(); j++) {
                            String valueAt = optionValues.getString(j);
                            if (productOptions.getName().equals(valueAt)) {
                                ArrayList<String> values = productOptions.getValues();
                                activity.selectedOptions[i] = values.get(0);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // The variant is updated before the redraws, which read it.
            activity.updateSelectedVariant();
            activity.updateImage(true);
            activity.updateOptionViews();
            activity.updateProductViews();
        }
    }
}
