/*
 * Shows a dialog in which a shopper picks one variant of a product, sees its price, discount and
 * image, and then either adds it to the cart or, for a selling plan, opens the product details
 * screen. onCreateView reads the product from the arguments, wires the two buttons, picks a first
 * in-stock variant with initVariantSelection and starts fetchConfig. When the config answer
 * arrives on the main thread, filterOptions, renderOptions(0) and refreshImage run in that order.
 * renderOptions builds one row of choices per product option, either styled from the swatch config
 * or as plain text choices, and each click rewrites selectedOptions, rebuilds rows and calls
 * refreshImage again. selectedOptions, selectedVariantIndex and selectedVariant are the shared
 * selection state: resolveVariantIndex maps values to an index, updateVariantDetails turns the
 * index into selectedVariant and price texts, and refreshImage ends in setupSubscription, which
 * sets what the add button does.
 */
package vika127.android.app.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;

import ecommerce.plobalapps.shopify.cart.CartManager;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.ActionCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.AppSettingsManager;
import plobalapps.android.baselib.utils.CleverTapHelper;

import vika127.android.app.R;
import vika127.android.app.activities.ProductDetailsActivity;
import vika127.android.app.checkout.AppConfigManager;
import vika127.android.app.databinding.VariantChooserBinding;

/**
 * Relies on members it does not declare: activity, prefs, dismissSheet and showMessage. Its view
 * setup calls getDialog(), so the fragment has to be shown as a dialog for onCreateView to
 * succeed.
 */
public class VariantChooserFragment extends BaseFragment {

    /**
     * Binding of the fragment_variant_chooser layout. It is valid from onCreateView on, and every
     * render path, click path and image load writes through it.
     */
    private VariantChooserBinding binding;
    /**
     * Product passed under the "TAG" argument. filterOptions narrows its first option's values in
     * place, so the intents and cart items built later carry the narrowed option list.
     */
    private ProductModel product = null;
    /**
     * The host activity cast to ActionCallback. It receives the Bundle that CartManager.addToCart
     * returns. A host that does not implement the interface fails the cast as soon as the view is
     * created.
     */
    private ActionCallback listener;
    /**
     * Same list object as product.getOptionList(), taken in initVariantSelection. Its size fixes
     * the length of selectedOptions, and its order is the order of the rows and of the selection
     * slots.
     */
    private ArrayList<ProductOptions> optionList;//may contain all options
    /**
     * Quantity put into the cart item when adding. No code in this class changes it from 1.
     */
    private int quantity = 1;
    // the index of the selected variant in product.getVariantList()
    int selectedVariantIndex = 0;
    /**
     * Sent in the analytics bundle only when sourcePage is empty. No code in this class assigns
     * it, so it stays 0 unless code in the same package sets it.
     */
    int productPosition = 0;
    /**
     * Text color of a selected choice. It is read from resources once in onCreateView and reused
     * for every highlighted text choice.
     */
    private int selectedTextColor;

    /**
     * Variant whose price, image and subscription plans are shown. initVariantSelection and
     * updateVariantDetails set it, and it is null when the index matches no variant. The add and
     * details clicks, refreshImage and setupSubscription all read it.
     */
    private Variant selectedVariant = null;
    /**
     * One slot per product option, in optionList order, where "" means not chosen.
     * resolveVariantIndex joins the slots in order to look up the variant, and rows read them to
     * decide which choice to highlight.
     */
    private String[] selectedOptions; // ["Black", "Green", "12"]
    /**
     * While true, renderOptions skips resolveVariantIndex before updateVariantDetails. That way
     * the variant picked by initVariantSelection is the one shown on the first render.
     */
    private boolean optionsReady;//true until the options are rendered for the first time
    /**
     * Subscription to the config request started by fetchConfig, kept so onDestroyView can dispose
     * it.
     */
    private io.reactivex.disposables.Disposable configRequest;
    /**
     * Source page passed under "SOURCE PAGE". When it is empty, the add-to-cart analytics bundle
     * also carries productPosition.
     */
    private String sourcePage = "";
    /**
     * A non-null swatchConfig sends renderOptions down the styled path. customSwatchConfig holds
     * the custom swatch image URL template. currentStyle is the style object of the row being
     * built and is overwritten for each styled row.
     */
    private JSONObject swatchConfig, customSwatchConfig, currentStyle = null;
    /**
     * Holds the option_styles array of swatchConfig under that one fixed key; it is refilled on
     * every styled render.
     */
    private HashMap<String, JSONArray> optionStyles;
    /**
     * Holds the styles object of swatchConfig under the key "styles"; the row code reads it back
     * from here to look up each style's array.
     */
    private HashMap<String, JSONObject> styles;
    /**
     * Helper used for price and discount formatting, capitalizing choice text, and the screen
     * width that sizes the product image.
     */
    private CleverTapHelper textFormatter;
    /**
     * Helper that returns dependent option values, variant swatch image URLs and circular bitmaps
     * for round swatches.
     */
    private AppConfigManager optionHelper;
    private AppSettingsManager appSettings;
    /**
     * Read from the show-out-of-stock argument. When it is false, filterOptions runs and
     * initVariantSelection skips variants whose tracked quantity is below 1. The value is also
     * passed to every getDependentOptions call.
     */
    public boolean showOutOfStock;
    /**
     * Typeface copied from the dummy radio button, so the bold and normal purchase-option labels
     * share one base font.
     */
    private Typeface typeface;
    /**
     * Found only when subscription options are shown. It is kept so that a later variant without
     * selling plans can hide the purchase-option row.
     */
    private LinearLayout subscriptionLayout;
    /**
     * Purchase-option radio group. setupSubscription sets it, and the add click reads its checked
     * id only when showSubscription is true.
     */
    private RadioGroup purchaseOptionGroup;
    /**
     * Null until setupSubscription shows the purchase options for a variant with plans. That is
     * why the details click checks sellingPlanButton for null before reading its state.
     */
    private RadioButton sellingPlanButton, oneTimeButton;
    /**
     * Session helper. Its getCartItemId result for the product and variant index is sent under
     * "ID" in the analytics bundle when that result is positive.
     */
    private AppSession cartHelper;
    /**
     * Set by setupSubscription from the stored subscription settings. When it is true and the
     * selling plan is checked, the add button opens product details instead of adding to the cart.
     */
    boolean showSubscription = false;


    /**
     * Builds the view and the starting selection: helpers and maps first, then arguments, the
     * title and the two click handlers, then fetchConfig and initVariantSelection. The config
     * answer is delivered on the main thread and so runs only after this method returns. By then
     * initVariantSelection has already filled selectedOptions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement ActionCallback, or this cast throws.
        this.listener = (ActionCallback) activity;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_variant_chooser, container, false);
        optionHelper = AppConfigManager.getInstance();
        appSettings = AppSettingsManager.getInstance();
        cartHelper = AppSession.getInstance(activity);
        optionStyles = new HashMap<>();
        styles = new HashMap<>();
        textFormatter = CleverTapHelper.getInstance(activity);
        // Needs the dialog to exist at this point, because the window animation is set on the
        // dialog's window.
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        // Adds strike-through to the compare-at price while keeping the text view's other paint
        // flags.
        binding.compareAtPriceText.setPaintFlags(binding.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Bundle bundle = getArguments();
        selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);


        // Each argument is read only when present. A missing key keeps its default: a null
        // product, an empty source page, and showOutOfStock false.
        if (bundle != null) {
            if (bundle.containsKey("TAG"))
                product = bundle.getParcelable("TAG");

            if (bundle.containsKey("SOURCE PAGE"))
                sourcePage = bundle.getString("SOURCE PAGE");

            if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products)))
                this.showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products));
        }

        // product must be present from here on. The title may hold HTML and is rendered through
        // Html.fromHtml; an empty title clears the text.
        if (!TextUtils.isEmpty(product.getTitle()))
            binding.titleText.setText(Html.fromHtml(product.getTitle()));
        else
            binding.titleText.setText("");

        // Opens product details for the product and the current variant without touching the cart.
        // The extra flag tells that screen whether the selling plan option was checked.
        binding.viewDetailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the product as not fully detailed before it is handed over in the intent.
                product.setIsAllDetailsAvailable(false);
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", (android.os.Parcelable) product);
                // 0 is sent as the variant id when the selected values match no variant.
                if (selectedVariant != null) {
                    intent.putExtra("ID", selectedVariant.getVariants_Id());
                } else {
                    intent.putExtra("ID", 0);
                }
                // sellingPlanButton stays null until setupSubscription shows the purchase options,
                // so a null button counts as a one-time purchase.
                if (sellingPlanButton != null && sellingPlanButton.isChecked()) {
                    intent.putExtra("isFromPLPAddToCart", true);
                } else {
                    intent.putExtra("isFromPLPAddToCart", false);
                }

                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // The button has two modes, told apart only by its current label. It either adds the
        // selected variant to the cart or, once setupSubscription has relabelled it for a selling
        // plan, opens product details.
        binding.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Comparing the label with txt_view_details decides the mode.
                    // setupSubscription and the radio listener keep the label in step with the
                    // checked purchase option.
                    boolean isAddToCartBtnClicked = !TextUtils.equals(binding.addToCartButton.getText(), getString(R.string.txt_view_details));
                    if (isAddToCartBtnClicked) {
                        // -1 means no option is left unchosen; any other number is the first
                        // unchosen option. The call also refreshes selectedVariantIndex, which the
                        // cart item uses just below.
                        int index = resolveVariantIndex();
                        if (index == -1) {//if all the options are selected carry on with add to cart

                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            // -1 is passed as the available quantity. The selling plan id stays
                            // empty, since this branch runs only while the button reads
                            // add-to-cart, which is a one-time purchase.
                            item.setAvailQuantity(-1);
                            item.setVariantIndex(selectedVariantIndex);
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            item.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                            item.setSelling_plan_id("");
                            // Asked before adding, so the analytics bundle can carry the result
                            // under "ID" when it is positive.
                            int oldCount = cartHelper.getCartItemId(product, selectedVariantIndex);

                            Bundle bundleForAnalytics = new Bundle();
                            if (oldCount > 0) {
                                bundleForAnalytics.putInt("ID", oldCount);
                            }

                            bundleForAnalytics.putString("TAG", getString(R.string.add));
                            bundleForAnalytics.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundleForAnalytics.putParcelable(getString(R.string.cart_item), item);
                            bundleForAnalytics.putString("SOURCE PAGE", sourcePage);
                            // The list position is sent only when no source page is known.
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundleForAnalytics.putInt("product_position", productPosition);
                            }
                            // CartManager performs the add with a null second argument. It returns
                            // a Bundle that the host receives through listener before the dialog
                            // closes.
                            Bundle response = CartManager.getInstance().addToCart(activity, null, item, bundleForAnalytics);
                            listener.onAction(response);
                            dismissSheet();
                        } else {//show error how to select rest of the options
                            // Falls back to "Product" when the index is past the option list. With
                            // options [Color, Size] and index 1, the message is the please-select
                            // text followed by Size.
                            String optionName = "Product";
                            if (optionList.size() > index)
                                optionName = optionList.get(index).getName();
                            showMessage(getString(R.string.please_select) + optionName);
                        }
                    } else {
                        //on view details click, redirect to product details when the selling plan is chosen
                        if (showSubscription) {
                            // Only the selling plan choice opens details here. This intent also
                            // names the product listing as the source page, and the dialog closes
                            // once the screen starts.
                            if (purchaseOptionGroup.getCheckedRadioButtonId() == R.id.rbSellingPlan){
                                product.setIsAllDetailsAvailable(false);
                                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", (android.os.Parcelable) product);
                                if (selectedVariant != null) {
                                    intent.putExtra("ID", selectedVariant.getVariants_Id());
                                } else {
                                    intent.putExtra("ID", 0);
                                }
                                intent.putExtra("isFromPLPAddToCart", true);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                dismissSheet();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The config answer drives the first renderOptions. initVariantSelection has finished by
        // then, so the first rows open with the initial variant's values highlighted.
        fetchConfig();
        initVariantSelection();

        return binding.getRoot();
    }

    /**
     * Shows or hides the purchase-option row for selectedVariant and sets the add button label. It
     * is called at the end of every refreshImage, so it follows each variant change. Settings come
     * from a JSON string in prefs stored under the pdp analytics tag plus "subscription"; its
     * "show" flag turns the row on.
     */
    private void setupSubscription() {
        // An empty or missing string turns subscriptions off.
        String subscribeOptionJSON = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subscribeOptionJSON)) {
            try {
                JSONObject subscriptionObject = new JSONObject(subscribeOptionJSON);
                // A string that fails to parse leaves showSubscription as the previous call left
                // it.
                if (subscriptionObject.has("show") )
                    showSubscription = subscriptionObject.getBoolean("show");
                else
                    showSubscription = false;
            } catch (Exception e) {
            }
        }
        else
            showSubscription = false;
        // The row appears only when subscriptions are enabled and the current variant has a
        // subscription plan model; otherwise the else branch hides it.
        if (showSubscription && selectedVariant != null && selectedVariant.getVariantSubscriptionPlanModel() != null) {

            // Looked up from the root on each call and kept in the field, so a later call for a
            // variant without plans can hide it.
            subscriptionLayout = (LinearLayout) binding.getRoot().findViewById(R.id.subscriptionLayout);
            subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.VISIBLE);
            // Only the radio choice of the subscription layout is shown; its spinner part is
            // hidden.
            subscriptionLayout.findViewById(R.id.llSpinner).setVisibility(View.GONE);

            TextView tvSellingPlan = subscriptionLayout.findViewById(R.id.tvSellingPlan);
            purchaseOptionGroup = subscriptionLayout.findViewById(R.id.rgPurchaseOption);
            // The dummy button is read only for its typeface.
            RadioButton dummyButton = (RadioButton) subscriptionLayout.findViewById(R.id.rbDummy);
            typeface = dummyButton.getTypeface();
            oneTimeButton = subscriptionLayout.findViewById(R.id.rbOneTime);
            sellingPlanButton = subscriptionLayout.findViewById(R.id.rbSellingPlan);
            // Checked before the change listener is attached, so the listener does not style this
            // initial state. The bold label is set by hand here instead.
            oneTimeButton.setChecked(true);
            //set one time purchase label bold
            oneTimeButton.setTypeface(typeface, Typeface.BOLD);
            sellingPlanButton.setText(R.string.label_subscribe);

            // Subscription-only products hide both radio buttons and show a fixed bold label
            // instead. They also check the selling plan and switch the add button to open details.
            if (product.isSubscriptionOnly()) {
                binding.addToCartButton.setText(R.string.txt_view_details);
                //case where product is only subscription based
                oneTimeButton.setVisibility(View.GONE);
                sellingPlanButton.setVisibility(View.GONE);
                tvSellingPlan.setVisibility(View.VISIBLE);
                sellingPlanButton.setChecked(true);
                sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlan.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlan.setText(R.string.label_subscribe);
            }

            // Keeps the bold label and the button text in step with the choice. The selling plan
            // makes the button open details; one-time or no choice makes it add to the cart.
            purchaseOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    if (id == R.id.rbSellingPlan) {
                        sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.addToCartButton.setText(R.string.txt_view_details);
                    } else if (id == R.id.rbOneTime) {
                        sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.BOLD);
                        binding.addToCartButton.setText(R.string.addToCart);
                    } else {
                        sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.addToCartButton.setText(R.string.addToCart);
                    }
                }
            });

        } else {
            //case where selling plans are not available in selected variant hide subscription layout
            if (subscriptionLayout != null) {
                // Runs only if an earlier call found the layout; until then the row keeps whatever
                // visibility the layout file gives it.
                subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.GONE);
            }
            // Resets a view-details label left by a previous variant that had selling plans.
            binding.addToCartButton.setText(R.string.addToCart);
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // The config answer renders into this view, so it is no longer awaited once the view goes.
        if (configRequest != null) {
            configRequest.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Drops values of the first product option that no available variant uses, so those choices
     * are never offered. A variant counts as available when its quantity is not tracked, or its
     * tracked quantity is at least 1. Variants are matched by their first option entry's
     * getName(), which holds the value, compared case-insensitively. Only the first option is
     * filtered; later options keep all their values.
     */
    private void filterOptions() {
        // With at least one variant present, the product must also have at least one option for
        // get(0).
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            ProductOptions optModel = product.getOptionList().get(0);
            ArrayList<String> arrList = optModel.getValues();
            ArrayList<String> availableValues = new ArrayList<>();
            for (int index1 = 0; index1 < arrList.size(); index1++) {
                String optionItem = arrList.get(index1);
                ArrayList<Variant> variantArrayList = product.getVariantList();
                ArrayList<Variant> tempModelList = new ArrayList<>();

                // Example: Color values [Black, Red], with variant Black/M tracked at 2 and
                // variant Red/M tracked at 0, keeps only Black.
                for (int index = 0; index < variantArrayList.size(); index++) {
                    Variant vModel = variantArrayList.get(index);

                    ArrayList<ProductOptions> alOptions = vModel.getOptionList();
                    if (alOptions.size() > 0) {
                        if (optionItem.equalsIgnoreCase(alOptions.get(0).getName())) {

                            boolean isAvailable = true;
                            if (vModel.isQuantityCheck()) {
                                if (vModel.getQuantity() < 1)
                                    isAvailable = false;

                            }
                            if (isAvailable)
                                tempModelList.add(variantArrayList.get(index));

                        }
                    }
                }
                // A value survives when any of its variants is available; tempModelList is only
                // used for its size.
                if (tempModelList.size() > 0) {
                    availableValues.add(arrList.get(index1));
                }
            }
            // Writes back into the product's own option object, which is also the object in
            // optionList, so renderOptions sees the narrowed values.
            optModel.setValues(availableValues);
        }
    }

    //by default select the first variant
    private void initVariantSelection() {
        // optionList shares the product's list, and selectedOptions gets one empty slot per
        // option.
        this.optionList = product.getOptionList();
        if (this.optionList != null) {
            selectedOptions = new String[optionList.size()];
            Arrays.fill(this.selectedOptions, "");
        }
        // Flags the coming first render, so renderOptions keeps this initial choice instead of
        // resolving one from the values.
        optionsReady = true;
        //initialize to the first variant in stock
        if (selectedVariantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
            selectedVariantIndex = 0;
            // With out-of-stock variants hidden, takes the first variant whose quantity is
            // untracked or at least 1. For example, [tracked 0, tracked 3, untracked] gives index
            // 1. If none qualifies, or out-of-stock variants are shown, index 0 is kept.
            if (!showOutOfStock) {
                for (int i = 0; i < product.getVariantList().size(); i++) {
                    Variant temp = product.getVariantList().get(i);

                    if (temp.isQuantityCheck()) {
                        if (temp.getQuantity() >= 1) {
                            selectedVariantIndex = i;
                            break;
                        }

                    } else {
                        selectedVariantIndex = i;
                        break;
                    }

                }
            }
            selectedVariant = product.getVariantList().get(selectedVariantIndex);
            // Copies the chosen variant's values into selectedOptions, so the first render
            // highlights them.
            syncSelectedOptions();
        }
    }

    /**
     * Builds option rows from optionCount on, then updates the shown variant. Values come from
     * getDependentOptions when dependent options are on, or from optionList otherwise. With
     * swatchConfig present, every row is rebuilt from scratch with a per-option style (button,
     * drop_down or swatch). Without it, rows from optionCount on are appended as text choices,
     * each tagged with its option index. Choice clicks call back into this method, so it runs
     * again after each selection.
     */
    private void renderOptions(int optionCount) {
        //populate all rows
        String titlePrefix = getString(R.string.select_varient) + " ";
        ArrayList<ProductOptions> tempArray = null;
        // dependent product options only offer the values still available for the current selection
        if (AppConfig.settings.is_dependant_product_options()) {
            // Passing the current selectedOptions lets the helper limit each option to values that
            // fit the choices already made.
            tempArray = optionHelper.getDependentOptions(product, optionList, selectedOptions, showOutOfStock);
        } else {
            tempArray = optionList;
        }
        boolean isProductOptionsAvailable = true;
        // A single option whose values include the default title value means the product has no
        // real options. No rows are built, and the container is hidden below.
        if (tempArray != null && tempArray.size() == 1) {
            ProductOptions productOptionsObj = tempArray.get(0);
            if (productOptionsObj.getValues().contains(getString(R.string.default_title_value))) {
                isProductOptionsAvailable = false;
            }
        }
        // Names of options whose rows are not drawn. It is filled only when the variant display
        // type is hide_listed_options and option_list is not null.
        JSONArray hideOptionsList = null;
        try {
            if (AppConfig.variantConfig != null) {
                // getString throws when the key is absent; the exception is swallowed, and no
                // option is hidden.
                String variant_options_display_type = AppConfig.variantConfig.getString("variant_options_display_type");
                switch (variant_options_display_type) {
                    case "hide_listed_options":
                        if (!AppConfig.variantConfig.isNull("option_list"))
                            hideOptionsList = AppConfig.variantConfig.getJSONArray("option_list");
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException je) {
        } catch (Exception e) {
        }
        // Final copy so that the click listeners created below can read it.
        final JSONArray hiddenOptions = hideOptionsList;
        if (isProductOptionsAvailable && tempArray != null && tempArray.size() > 0) {
            final LayoutInflater inflater = getLayoutInflater();
            ArrayList<Integer> alViewPerPT = new ArrayList<>();
            binding.optionsContainer.setVisibility(View.VISIBLE);
            // Styled path, taken whenever a swatch config was stored. optionCount is not used
            // here, because all rows are removed and rebuilt.
            if (swatchConfig != null) {
                try {
                    binding.optionsContainer.removeAllViews();
                    // custom swatch configurations
                    JSONObject styleObject = swatchConfig.getJSONObject("styles");
                    JSONArray optionStyleArray = swatchConfig.getJSONArray("option_styles");
                    JSONArray sampleStyleObjFin;
                    String shopId = "";

                    // Stored under fixed keys so that the row code reads them back from the maps.
                    styles.put("styles", styleObject);
                    optionStyles.put("option_styles", optionStyleArray);

                    String defaultStyle = swatchConfig.getString("default");
                    // shop_id fills {store_id} in custom swatch image URLs and is empty when
                    // absent.
                    if (swatchConfig.has("shop_id")) {
                        shopId = swatchConfig.getString("shop_id");
                    }

                // One row per option that has at least one value. Rows of hidden options are
                // skipped, but those options still get their first value selected.
                for (int i = 0; i < tempArray.size(); i++) {
                    final ProductOptions option = tempArray.get(i);
                    final ArrayList<ProductOptions> alProductOptions = new ArrayList<>();
                    // this is the row for each options. e.g size, color.
                    if (option.getValues().size() > 0) {
                        final HorizontalScrollView hsv;
                        final LinearLayout llInside;

                            // Each row holds both a horizontal strip and a flow layout. Text
                            // choices go into the strip and swatch tiles into the flow layout.
                            final View v = inflater.inflate(R.layout.product_options_container, null);
                            RelativeLayout rl = v.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            ImageView iv = v.findViewById(R.id.action_product_details_option_1_ImageView);
                            iv.setVisibility(View.GONE);
                            View viewLine = v.findViewById(R.id.action_product_details_option_1_line);
                            viewLine.setVisibility(View.GONE);
                            final FlowLayout fl = v.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) fl.getLayoutParams();
                            flLp.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                            hsv = v.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                            llInside = v.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                            RelativeLayout.LayoutParams hsvLp = (RelativeLayout.LayoutParams) hsv.getLayoutParams();
                            hsvLp.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                            //check if to hide this option
                            final ArrayList<String> tempArrayList = option.getValues();
                            String optionNames = option.getName();
                            boolean skipOptions = false;
                            // a hidden option gets its first value selected
                            if (hiddenOptions != null && hiddenOptions.length() > 0) {
                                //check option is in hide list or not.
                                try {
                                    // Names are compared exactly. With hidden list ["Size"],
                                    // option Size gets selectedOptions[i] set to its first value,
                                    // and no row is built for it.
                                    for (int j = 0; j < hiddenOptions.length(); j++) {
                                        String name = hiddenOptions.getString(j);
                                        if (optionNames.equals(name)) {
                                            selectedOptions[i] = tempArrayList.get(0);
                                            skipOptions = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // A skipped row adds no view, so later rows sit at lower container
                            // positions than their option indexes.
                            if (skipOptions) {
                                continue;
                            }

                            alProductOptions.add(tempArray.get(i));
                            JSONObject sampleStyleObj = styles.get("styles");
                            String style = "", imageSource = "";

                            // On this path the map holds only the option_styles entry filled
                            // above, so the iterator reads that array.
                            if (optionStyles != null && optionStyles.size() > 0) {
                                Map.Entry<String, JSONArray> entry = optionStyles.entrySet().iterator().next();
                                String key = entry.getKey();
                                JSONArray styleArray = optionStyles.get(key);
                                for (int k = 0; k < styleArray.length(); k++) {

                                    JSONObject nestedObject = styleArray.getJSONObject(k);
                                    // Option styles match by case-insensitive name. A match sets
                                    // style and, when given, imageSource, and currentStyle becomes
                                    // the first object of that style's array. For example, an
                                    // entry {name: color, style: swatch} for option Color gives
                                    // style swatch and currentStyle = styles.swatch[0]. The style
                                    // name default is replaced by the config's default style name.
                                    if (nestedObject.getString("name").equalsIgnoreCase(optionNames)) {

                                        style = styleArray.getJSONObject(k).getString("style");
                                        if (nestedObject.has("image_source"))
                                            imageSource = nestedObject.getString("image_source");
                                        if (style.equals("default")) {
                                            sampleStyleObjFin = sampleStyleObj.getJSONArray(defaultStyle);
                                            currentStyle = sampleStyleObjFin.getJSONObject(0);
                                            style = defaultStyle;
                                        } else {
                                            sampleStyleObjFin = sampleStyleObj.getJSONArray(style);
                                            currentStyle = sampleStyleObjFin.getJSONObject(0);
                                        }
                                        break;
                                    }
                                }
                                try {
                                    // No matching entry falls back to the config's default style.
                                    // If that lookup throws, style stays empty, and the switch
                                    // below draws no choices for this row.
                                    if (TextUtils.isEmpty(style))
                                        if (styles != null && styles.containsKey("styles")) {
                                            sampleStyleObjFin = styles.get("styles").getJSONArray(defaultStyle);
                                            currentStyle = sampleStyleObjFin.getJSONObject(0);
                                            style = defaultStyle;
                                        }
                                } catch (Exception e) {
                                }
                            }

                            //manage translation changes.
                            ArrayList<String> alVal = tempArrayList;
                            // Translated values are used only when their count equals the original
                            // count, so positions still line up. The row title switches to the
                            // translated option name when one exists.
                            if (AppConfig.Translation.enabled && AppConfig.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String> translatedAlValues = option.getTranslated_values();
                                if (translatedAlValues != null && translatedAlValues.size() == alVal.size()) {
                                    alVal = translatedAlValues;
                                }
                                if (!TextUtils.isEmpty(option.getTranslated_name())) {
                                    optionNames = option.getTranslated_name();
                                }
                            }

                            ((TextView) v.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", titlePrefix, optionNames));

                            // Captured once per row: the value to highlight while the row is being
                            // built.
                            final String selOptionValue = selectedOptions[i];
                            View.OnClickListener onClickListener;
                            final int columnIndex = i;

                            // The style name picks the widget. button and drop_down draw text
                            // choices in the horizontal strip, and swatch draws image tiles in the
                            // flow layout. Any other name draws no choices, but the empty row is
                            // still added.
                            switch (style) {
                                // Button and drop_down choices are built by the same steps and get
                                // the same click handling.
                                case "button":
                                    hsv.setVisibility(View.VISIBLE);
                                    fl.setVisibility(View.GONE);
                                    for (int j = 0; j < alVal.size(); j++) {
                                        final View child = inflater.inflate(R.layout.product_options_layout_2, null);
                                        final TextView tvOptions = child.findViewById(R.id.product_options_textView);
                                        String name = alVal.get(j);

                                        // The style's text setting transforms the choice text:
                                        // uppercase turns all-caps on, lowercase turns it off, and
                                        // capitalize passes the text through textFormatter.
                                        if (currentStyle.has("text")) {
                                            String textFormat = currentStyle.getString("text");
                                            switch (textFormat) {
                                                case "capitalize":
                                                    tvOptions.setText(textFormatter.capitalize(tvOptions.getText().toString()));
                                                    break;

                                                case "uppercase":
                                                    tvOptions.setAllCaps(true);
                                                    break;

                                                case "lowercase":
                                                    tvOptions.setAllCaps(false);
                                                    break;
                                            }
                                        }


                                        // The value chosen before this render is drawn with the
                                        // selected border and text color.
                                        if (name.equals(selOptionValue)) {
                                            child.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                            tvOptions.setTextColor(selectedTextColor);
                                        }

                                        if (!TextUtils.isEmpty(name)) {
                                            tvOptions.setText(Html.fromHtml(name));
                                        } else {
                                            tvOptions.setText(" ");
                                        }

                                        FlowLayout.LayoutParams lpT = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                                        lpT.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        lpT.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        child.setLayoutParams(lpT);

                                        // The tag carries the value that a click writes into
                                        // selectedOptions.
                                        child.setTag(name);
                                        // Nothing fills the list, so here it is always empty.
                                        final ArrayList<Integer> alToRemove = alViewPerPT;
                                        // A click clears the choices of this and all later options
                                        // and removes the later rows. It then stores the new
                                        // value, fills hidden options, moves the highlight and
                                        // rebuilds the rows after this one.
                                        onClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // clear the selections from the clicked index on
                                                for (int i = columnIndex; i < selectedOptions.length; i++) {
                                                    selectedOptions[i] = "";
                                                }
                                                // remove the rows after the clicked one, last first
                                                for (int j = selectedOptions.length - 1; j > columnIndex; j--) {
                                                    try {
                                                        if (alToRemove.size() > 0) {
                                                            for (int k = 0; k < binding.optionsContainer.getChildCount(); k++) {
                                                                View vChild = binding.optionsContainer.getChildAt(k);
                                                                if (((Integer) vChild.getTag()) == j) {
                                                                    binding.optionsContainer.removeView(vChild);
                                                                }
                                                            }
                                                        } else {
                                                            // Removing from the last position first keeps the
                                                            // lower positions, which are still to be removed, in
                                                            // place. A position past the end throws, and the
                                                            // exception is ignored.
                                                            binding.optionsContainer.removeViewAt(j);
                                                        }

                                                    } catch (Exception e) {

                                                    }
                                                }

                                                // The value comes from the clicked view's tag, which
                                                // was set to the value when the choice was built.
                                                selectedOptions[columnIndex] = (String) v.getTag();

                                                // now check for dependency product option. for the hidden product option
                                                if (hiddenOptions != null && hiddenOptions.length() > 0) {
                                                    // Each pass recomputes the dependent options with
                                                    // the values filled so far, so a hidden option picks
                                                    // the first value that fits the earlier choices. For
                                                    // example, Color set to Red with Size hidden puts
                                                    // the first size offered for Red into
                                                    // selectedOptions. Failures, such as an option
                                                    // without values, are ignored.
                                                    for (int i = columnIndex; i < selectedOptions.length; i++) {
                                                        try {
                                                            ArrayList<ProductOptions> alDependentProdOptions = optionHelper.getDependentOptions(product, optionList, selectedOptions, showOutOfStock);
                                                            ProductOptions optionSent = alDependentProdOptions.get(i);
                                                            for (int j = 0; j < hiddenOptions.length(); j++) {
                                                                String name = hiddenOptions.getString(j);

                                                                if (optionSent.getName().equals(name)) {//Validation on the basis of Option Name like Size.
                                                                    ArrayList<String> alValues = optionSent.getValues();
                                                                    selectedOptions[i] = alValues.get(0);
                                                                    break;
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }


                                                View vTemp = (View) llInside.getTag();
                                                vTemp.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                                ((TextView) vTemp.findViewById(R.id.product_options_textView))
                                                        .setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));

                                                v.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                                tvOptions.setTextColor(selectedTextColor);

                                                // Rebuilds from the next row; on this styled path
                                                // renderOptions rebuilds every row.
                                                renderOptions(columnIndex + 1);
                                                // Loads the image for the current variant, and
                                                // through it refreshes the subscription row.
                                                refreshImage(product);


                                            }
                                        };
                                        child.setOnClickListener(onClickListener);
                                        llInside.setTag(child);
                                        llInside.addView(child);
                                    }
                                    break;
                                // Built and handled exactly like the button choices above.
                                case "drop_down":
                                    hsv.setVisibility(View.VISIBLE);
                                    fl.setVisibility(View.GONE);
                                    for (int j = 0; j < alVal.size(); j++) {
                                        final View child = inflater.inflate(R.layout.product_options_layout_2, null);
                                        final TextView tvOptions = child.findViewById(R.id.product_options_textView);
                                        String name = alVal.get(j);

                                        if (currentStyle.has("text")) {
                                            String textFormat = currentStyle.getString("text");
                                            switch (textFormat) {
                                                case "capitalize":
                                                    tvOptions.setText(textFormatter.capitalize(tvOptions.getText().toString()));
                                                    break;

                                                case "uppercase":
                                                    tvOptions.setAllCaps(true);
                                                    break;

                                                case "lowercase":
                                                    tvOptions.setAllCaps(false);
                                                    break;
                                            }
                                        }


                                        if (name.equals(selOptionValue)) {
                                            child.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                            tvOptions.setTextColor(selectedTextColor);
                                        }

                                        if (!TextUtils.isEmpty(name)) {
                                            tvOptions.setText(Html.fromHtml(name));
                                        } else {
                                            tvOptions.setText(" ");
                                        }

                                        FlowLayout.LayoutParams lpT = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                                        lpT.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        lpT.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        child.setLayoutParams(lpT);

                                        child.setTag(name);
                                        final ArrayList<Integer> alToRemove = alViewPerPT;
                                        onClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // clear the selections from the clicked index on
                                                for (int i = columnIndex; i < selectedOptions.length; i++) {
                                                    selectedOptions[i] = "";
                                                }
                                                // remove the rows after the clicked one, last first
                                                for (int j = selectedOptions.length - 1; j > columnIndex; j--) {
                                                    try {
                                                        if (alToRemove.size() > 0) {
                                                            for (int k = 0; k < binding.optionsContainer.getChildCount(); k++) {
                                                                View vChild = binding.optionsContainer.getChildAt(k);
                                                                if (((Integer) vChild.getTag()) == j) {
                                                                    binding.optionsContainer.removeView(vChild);
                                                                }
                                                            }
                                                        } else {
                                                            binding.optionsContainer.removeViewAt(j);
                                                        }

                                                    } catch (Exception e) {

                                                    }
                                                }

                                                selectedOptions[columnIndex] = (String) v.getTag();

                                                // now check for dependency product option. for the hidden product option
                                                if (hiddenOptions != null && hiddenOptions.length() > 0) {
                                                    for (int i = columnIndex; i < selectedOptions.length; i++) {
                                                        try {
                                                            ArrayList<ProductOptions> alDependentProdOptions = optionHelper.getDependentOptions(product, optionList, selectedOptions, showOutOfStock);
                                                            ProductOptions optionSent = alDependentProdOptions.get(i);
                                                            for (int j = 0; j < hiddenOptions.length(); j++) {
                                                                String name = hiddenOptions.getString(j);

                                                                if (optionSent.getName().equals(name)) {//Validation on the basis of Option Name like Size.
                                                                    ArrayList<String> alValues = optionSent.getValues();
                                                                    selectedOptions[i] = alValues.get(0);
                                                                    break;
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }


                                                View vTemp = (View) llInside.getTag();
                                                vTemp.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                                ((TextView) vTemp.findViewById(R.id.product_options_textView))
                                                        .setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));

                                                v.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                                tvOptions.setTextColor(selectedTextColor);

                                                renderOptions(columnIndex + 1);
                                                refreshImage(product);


                                            }
                                        };
                                        child.setOnClickListener(onClickListener);
                                        llInside.setTag(child);
                                        llInside.addView(child);
                                    }
                                    break;
                                // Image tiles are sized, bordered and shaped from currentStyle.
                                // Any exception, such as a missing radius or border key, stops the
                                // rest of this row's tiles, but the row itself is still added.
                                case "swatch":
                                    try {
                                        // top_margin_4 in pixels is the corner radius, and
                                        // top_margin_1 in pixels is the border width.
                                        int leftMarginMedium = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int j = 0; j < alVal.size(); j++) {

                                            final View child = inflater.inflate(R.layout.product_options_image_layout, null);
                                            final String name = alVal.get(j);
                                            final TextView tvOptions = child.findViewById(R.id.selected_view);

                                            final SuperImageView circularImg = child.findViewById(R.id.circular_image);
                                            final RelativeLayout layout_container = child.findViewById(R.id.layout_image);
                                            final CardView cvCornerImage = child.findViewById(R.id.layout_image_corner);
                                            final DotProgressBar animProgress = child.findViewById(R.id.swatch_progressBar);
                                            animProgress.setVisibility(View.VISIBLE);

                                            final RelativeLayout layout_outer = child.findViewById(R.id.layout_image_outer);

                                            // The chosen value gets the selected border color.
                                            // Colors are hex strings without the leading #, which
                                            // is added before parsing.
                                            String HEXstrokeColor = name.equals(selOptionValue) ? currentStyle.getString("border_color_selected") : currentStyle.getString("border_color_unselected");

                                            String shape = "";
                                            int width = 0, height = 0;

                                            final GradientDrawable gradDrawableCenter, gradDrawableOuter;


                                            // Tile size comes from shape and size. For example,
                                            // landscape md is top_margin_80 wide and top_margin_40
                                            // high, and landscape lg uses twice top_margin_50 for
                                            // the width. Square and circle share one table. An
                                            // unknown shape or size, or a missing key, leaves both
                                            // at 0.
                                            if (currentStyle.has("shape") && currentStyle.has("size")) {
                                                shape = currentStyle.getString("shape");
                                                switch (shape) {
                                                    case "landscape":
                                                        switch (currentStyle.getString("size")) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (currentStyle.getString("size")) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                    case "circle":
                                                        switch (currentStyle.getString("size")) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }

                                            // 200% adds 1 and 300% adds 2 to the image view's
                                            // current scale, so a view at 1.0 ends at 2.0 or 3.0.
                                            // Any other value adds 0.
                                            if (currentStyle.has("scale")) {
                                                float scaleFactor = 0.0f;
                                                switch (currentStyle.getString("scale")) {
                                                    case "200%":
                                                        scaleFactor = 1f;
                                                        break;
                                                    case "300%":
                                                        scaleFactor = 2f;
                                                        break;
                                                }
                                                float currentScaleX = circularImg.getScaleX();
                                                float currentScaleY = circularImg.getScaleY();

                                                circularImg.setScaleX(currentScaleX + scaleFactor);
                                                circularImg.setScaleY(currentScaleY + scaleFactor);
                                            }

                                            gradDrawableCenter = new GradientDrawable();
                                            gradDrawableOuter = new GradientDrawable();

                                            // Circle tiles get oval drawables and an oval card
                                            // background; every other shape is drawn as a
                                            // rectangle.
                                            if (shape.equals("circle")) {
                                                gradDrawableCenter.setShape(GradientDrawable.OVAL);
                                                gradDrawableOuter.setShape(GradientDrawable.OVAL);

                                                GradientDrawable gradientDrawable = new GradientDrawable();
                                                gradientDrawable.setShape(GradientDrawable.OVAL);
                                                cvCornerImage.setBackground(gradientDrawable);
                                            } else {
                                                gradDrawableCenter.setShape(GradientDrawable.RECTANGLE);
                                                gradDrawableOuter.setShape(GradientDrawable.RECTANGLE);
                                            }


                                            // Rounded corners apply the same top_margin_4 radius
                                            // to both drawables and the card.
                                            if (currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                gradDrawableCenter.setCornerRadius(leftMarginMedium);
                                                gradDrawableOuter.setCornerRadius(leftMarginMedium);
                                                cvCornerImage.setRadius(leftMarginMedium);
                                            }

                                            // single draws one border on the inner drawable.
                                            // double also strokes the outer drawable and pads the
                                            // outer layout by twice the border width, so the outer
                                            // ring sits outside the inner one.
                                            if (currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                gradDrawableCenter.setStroke(strokeWidth, Color.parseColor("#" + HEXstrokeColor));
                                                layout_container.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                                            }

                                            if (currentStyle.getString("border").equalsIgnoreCase("double")) {
                                                gradDrawableOuter.setStroke(strokeWidth, Color.parseColor("#" + HEXstrokeColor));
                                                layout_container.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);

                                                gradDrawableCenter.setStroke(strokeWidth, Color.parseColor("#" + HEXstrokeColor));
                                                layout_outer.setPadding(strokeWidth * 2, strokeWidth * 2, strokeWidth * 2, strokeWidth * 2);
                                                layout_outer.setBackground(gradDrawableOuter);
                                            }


                                            // Width and height come from the shape table above and
                                            // are 0 when no size matched.
                                            layout_container.getLayoutParams().height = height;
                                            layout_container.getLayoutParams().width = width;
                                            layout_container.setBackground(gradDrawableCenter);

                                            String imageUrl;
                                            // Custom images come from the URL template, with the
                                            // store id and the ASCII forms of the option name and
                                            // value substituted. customSwatchConfig must be set by
                                            // then.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                imageUrl = customSwatchConfig.getString("custom_swatch_image_url")
                                                        .replace("{store_id}", shopId)
                                                        .replace("{option_name_ascii}", CleverTapHelper.toAscii(optionNames))
                                                        .replace("{variant_name_ascii}", CleverTapHelper.toAscii(name));
                                            } else {
                                                // selections of the previous rows plus this value
                                                String[] selectedParts = new String[i + 1];
                                                // Builds the selections up to this row, with this
                                                // tile's value last. Row 2 with selections [Black,
                                                // M, ...] and value Cotton gives [Black, M, Cotton];
                                                // row 0 gives just [value].
                                                for (int k = 0; k <= i; k++) {
                                                    if (i == 0) {
                                                        selectedParts[k] = name;
                                                    } else if (k != i) {
                                                        selectedParts[k] = selectedOptions[k];
                                                    } else {
                                                        selectedParts[k] = name;
                                                    }
                                                }
                                                // A null or empty result becomes the empty string.
                                                imageUrl = optionHelper.getVariantImageUrl(product, selectedParts);
                                                if (!TextUtils.isEmpty(imageUrl)) {
                                                    // scale and position are not applied to variant images
                                                    if (currentStyle.has("scale")) {
                                                        switch (currentStyle.getString("scale")) {
                                                            case "200%":
                                                            case "300%":
                                                                break;
                                                        }
                                                    }
                                                    if (currentStyle.has("position")) {
                                                        switch (currentStyle.getString("position")) {
                                                            case "bottom":
                                                            case "center":
                                                            case "top":
                                                            case "left":
                                                            case "right":
                                                                break;
                                                        }
                                                    }
                                                } else {
                                                    imageUrl = "";
                                                }
                                            }

                                            final String imageShape = shape;
                                            // Loads the tile image as a bitmap into a custom
                                            // target, so it can be reshaped before display. The
                                            // progress dots stay until the target gets a bitmap or
                                            // is cleared.
                                            RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(imageUrl)
                                                    .placeholder(R.drawable.icon_product_no_image);
                                            requestBuilder.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                    animProgress.setVisibility(View.GONE);
                                                    circularImg.setVisibility(View.VISIBLE);
                                                    if (imageShape.equals("circle")) {
                                                        // Bitmaps under 150 px on both sides are scaled up
                                                        // first: circles to a top_margin_60 square before
                                                        // getCircularBitmap, and landscape and portrait to
                                                        // their lg sizes. Larger bitmaps and square tiles
                                                        // are used as loaded.
                                                        if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                            int size = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.top_margin_60), size, false);
                                                        }
                                                        Bitmap circularBitmap = optionHelper.getCircularBitmap(bitmap);
                                                        circularImg.setImageBitmap(circularBitmap);
                                                        circularImg.invalidate();
                                                    } else {
                                                        if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                            if (imageShape.equalsIgnoreCase("landscape")) {
                                                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                                                        (int) getResources().getDimension(R.dimen.top_margin_50) * 2,
                                                                        (int) getResources().getDimension(R.dimen.top_margin_50), false);
                                                            } else if (imageShape.equalsIgnoreCase("portrait")) {
                                                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                                                        (int) getResources().getDimension(R.dimen.top_margin_70),
                                                                        (int) getResources().getDimension(R.dimen.top_margin_45) * 2, false);
                                                            }
                                                        }
                                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                                        circularImg.setImageDrawable(roundedDrawable);
                                                        circularImg.invalidate();
                                                    }
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable placeholder) {
                                                    // When Glide clears the target, the no-image
                                                    // drawable replaces the cleared bitmap, made
                                                    // circular for circle tiles.
                                                    animProgress.setVisibility(View.GONE);
                                                    circularImg.setVisibility(View.VISIBLE);
                                                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_product_no_image);
                                                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                                    if (imageShape.equals("circle")) {
                                                        roundedDrawable.setCircular(true);
                                                    }
                                                    circularImg.setImageDrawable(roundedDrawable);
                                                }
                                            });

                                            // Crop position applies only to custom images. bottom
                                            // gives 7, left gives 1, top and center give 6, and
                                            // right keeps the starting 4; any other position, or
                                            // no position key, gives -1.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                // crop type values of CroppedImage
                                                int cropType = 4;
                                                if (currentStyle.has("position")) {
                                                    switch (currentStyle.getString("position")) {
                                                        case "bottom":
                                                            cropType = 7;
                                                            break;
                                                        case "left":
                                                            cropType = 1;
                                                            break;
                                                        case "right":
                                                            break;
                                                        case "top":
                                                        case "center":
                                                            cropType = 6;
                                                            break;
                                                        default:
                                                            cropType = -1;
                                                            break;
                                                    }
                                                } else {
                                                    cropType = -1;
                                                }
                                                // requireNonNull throws when the image view has no
                                                // CroppedImage feature, and the row's catch absorbs
                                                // it.
                                                Objects.requireNonNull(circularImg.getFeature(CroppedImage.class)).setCropType(cropType);
                                                circularImg.invalidate();
                                            }

                                            if (!TextUtils.isEmpty(name)) {
                                                tvOptions.setText(Html.fromHtml(name));
                                            } else {
                                                tvOptions.setText(" ");
                                            }

                                            FlowLayout.LayoutParams lpT = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                                            lpT.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            lpT.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            child.setLayoutParams(lpT);
                                            child.setTag(name);
                                            // Swatch clicks remove no rows themselves. They clear
                                            // this and later selections, store the value and fill
                                            // hidden options. renderOptions(0) then rebuilds every
                                            // row, which redraws the border colors for the new
                                            // selection.
                                            onClickListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    for (int i = columnIndex; i < selectedOptions.length; i++) {
                                                        selectedOptions[i] = "";
                                                    }

                                                    selectedOptions[columnIndex] = (String) v.getTag();

                                                    // now check for dependency product option. for the hidden product option
                                                    if (hiddenOptions != null && hiddenOptions.length() > 0) {
                                                        for (int i = columnIndex; i < selectedOptions.length; i++) {
                                                            try {
                                                                ArrayList<ProductOptions> alDependentProdOptions = optionHelper.getDependentOptions(product, optionList, selectedOptions, showOutOfStock);
                                                                ProductOptions optionSent = alDependentProdOptions.get(i);
                                                                for (int j = 0; j < hiddenOptions.length(); j++) {
                                                                    String name = hiddenOptions.getString(j);

                                                                    if (optionSent.getName().equals(name)) {//Validation on the basis of Option Name like Size.
                                                                        ArrayList<String> alValues = optionSent.getValues();
                                                                        selectedOptions[i] = alValues.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }


                                                    renderOptions(0);
                                                    refreshImage(product);


                                                }
                                            };
                                            child.setOnClickListener(onClickListener);
                                            fl.addView(child);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            // Styled rows get no index tag, so their click listeners remove rows
                            // by container position.
                            if (v != null) {
                                binding.optionsContainer.addView(v);
                            }
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                // rows from optionCount on are added to the rows already shown
                for (int i = optionCount; i < tempArray.size(); i++) {
                    ProductOptions option = tempArray.get(i);
                    if (option.getValues().size() > 0) {
                        View v = inflater.inflate(R.layout.product_options_container, null);
                        RelativeLayout rl = v.findViewById(R.id.action_product_details_option_1_RelativeLayout);
                        v.findViewById(R.id.action_product_details_option_1_line).setVisibility(View.GONE);
                        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlLp.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_26), 0, 0);
                        rl.setLayoutParams(rlLp);
                        FlowLayout fl = v.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        HorizontalScrollView hsv = v.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                        final LinearLayout llInside = v.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        hsv.setVisibility(View.VISIBLE);
                        fl.setVisibility(View.GONE);
                        ((ImageView) v.findViewById(R.id.action_product_details_option_1_ImageView)).setVisibility(View.GONE);

                        ArrayList<String> tempArrayList = option.getValues();
                        String optionNames = option.getName();
                        boolean skipOptions = false;
                        // a hidden option gets its first value selected and no row
                        if (hiddenOptions != null && hiddenOptions.length() > 0) {
                            // As on the styled path, a hidden option takes its first value and
                            // builds no row, which shifts later rows to lower positions.
                            try {
                                for (int j = 0; j < hiddenOptions.length(); j++) {
                                    if (optionNames.equals(hiddenOptions.getString(j))) {
                                        selectedOptions[i] = tempArrayList.get(0);
                                        skipOptions = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (skipOptions) {
                            continue;
                        }

                        ((TextView) v.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", titlePrefix, option.getName()));

                        // Value to highlight while building. The matching child is also stored in
                        // llInside's tag, so a later click can clear its highlight.
                        final String selOptionValue = selectedOptions[i];
                        final int columnIndex = i;
                        for (int j = 0; j < tempArrayList.size(); j++) {
                            final View child = inflater.inflate(R.layout.product_options_layout_2, null);
                            final TextView tvOptions = child.findViewById(R.id.product_options_textView);
                            String name = tempArrayList.get(j);

                            if (name.equals(selOptionValue)) {
                                llInside.setTag(child);
                                child.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                tvOptions.setTextColor(selectedTextColor);
                            }

                            if (!TextUtils.isEmpty(name)) {
                                tvOptions.setText(Html.fromHtml(name));
                            } else {
                                tvOptions.setText(" ");
                            }

                            FlowLayout.LayoutParams lpT = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            lpT.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            lpT.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            child.setLayoutParams(lpT);

                            child.setTag(name);
                            // Same steps as the styled text choices, except that the previous
                            // selection is found through llInside's tag and the new choice is
                            // stored there.
                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // clear the selections from the clicked index on
                                    for (int i = columnIndex; i < selectedOptions.length; i++) {
                                        selectedOptions[i] = "";
                                    }
                                    // remove the rows after the clicked one, last first
                                    for (int j = selectedOptions.length - 1; j > columnIndex; j--) {
                                        try {
                                            // Once hidden rows are skipped, a row's position in
                                            // the container no longer matches its option index, so
                                            // rows are found by the index stored in their tag at
                                            // 1224. Take options Color, Size and Material with
                                            // Size hidden: the container holds Color (tag 0) and
                                            // Material (tag 2), so removing child 2 by position
                                            // would miss. Without hidden options, child j is
                                            // taken to be row j. A missing child or an untagged
                                            // row throws, and the exception is ignored.
                                            if (hiddenOptions != null && hiddenOptions.length() > 0) {
                                                for (int k = 0; k < binding.optionsContainer.getChildCount(); k++) {
                                                    View vChild = binding.optionsContainer.getChildAt(k);
                                                    if (((Integer) vChild.getTag()) == j) {
                                                        binding.optionsContainer.removeView(vChild);
                                                    }
                                                }
                                            } else {
                                                binding.optionsContainer.removeViewAt(j);
                                            }

                                        } catch (Exception e) {

                                        }
                                    }

                                    selectedOptions[columnIndex] = (String) v.getTag();

                                    // now check for dependency product option. for the hidden product option
                                    if (hiddenOptions != null && hiddenOptions.length() > 0) {
                                        for (int i = columnIndex; i < selectedOptions.length; i++) {
                                            try {
                                                ArrayList<ProductOptions> alDependentProdOptions = optionHelper.getDependentOptions(product, optionList, selectedOptions, showOutOfStock);
                                                ProductOptions optionSent = alDependentProdOptions.get(i);
                                                for (int j = 0; j < hiddenOptions.length(); j++) {
                                                    String name = hiddenOptions.getString(j);

                                                    if (optionSent.getName().equals(name)) {//Validation on the basis of Option Name like Size.
                                                        ArrayList<String> alValues = optionSent.getValues();
                                                        selectedOptions[i] = alValues.get(0);
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }


                                    View vTemp = (View) llInside.getTag();
                                    // The tag is null when the row was built with no matching
                                    // selected value, so there is no highlight to clear.
                                    if (vTemp != null) {
                                        vTemp.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                        ((TextView) vTemp.findViewById(R.id.product_options_textView))
                                                .setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                                    }

                                    child.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                    tvOptions.setTextColor(selectedTextColor);
                                    // Recorded so that the next click in this row can clear this
                                    // choice's highlight.
                                    llInside.setTag(child);

                                    // Rebuilds only the rows after this one; this row keeps its
                                    // views.
                                    renderOptions(columnIndex + 1);
                                    refreshImage(product);
                                }
                            };
                            child.setOnClickListener(onClickListener);
                            llInside.addView(child);
                        }
                        // The option index tag is what the hidden-option removal looks up, since
                        // skipped rows shift container positions.
                        v.setTag(i);
                        binding.optionsContainer.addView(v);
                    }
                }
            }
            // The first render keeps initVariantSelection's variant, while later renders first
            // look the variant up from the current values. After this, optionsReady stays false
            // for the rest of the fragment's life.
            if (!optionsReady) {
                resolveVariantIndex();
            }
            optionsReady = false;
            // Shows the price, discount and variant title for the selected index. A null variant
            // leaves the earlier texts in place.
            updateVariantDetails();
        } else {
            // With no real options, the single default variant still updates the price and title.
            // A null or empty option list only hides the container.
            if (!isProductOptionsAvailable) {
                if (!optionsReady) {
                    resolveVariantIndex();
                }
                optionsReady = false;
                updateVariantDetails();
            }
            binding.optionsContainer.setVisibility(View.GONE);
        }
        // Runs after the details update on every call, so selectedVariantIndex follows the current
        // values while selectedVariant keeps what was just shown. The add click resolves the index
        // again before using it.
        resolveVariantIndex();
    }

    /**
     * Turns selectedVariantIndex into selectedVariant, or into null when the index is -1 or past
     * the list. It then fills the price, compare-at price, discount and variant title from that
     * variant. A null variant leaves all texts as they were.
     */
    private void updateVariantDetails() {
        if (selectedVariantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
            selectedVariant = product.getVariantList().get(selectedVariantIndex);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            float originalPrice = selectedVariant.getOriginal_price();
            float price = selectedVariant.getPrice();
            // The price is turned into a string and formatted under the product.price key.
            binding.priceText.setText(textFormatter.formatPrice(String.valueOf(price), "product.price"));
            ArrayList<ProductOptions> variantOptions = selectedVariant.getOptionList();
            String variantTitle = "";
            if (variantOptions != null) {
                variantTitle = "";
                // Joins the variant's values with " | ", skipping any value that contains the
                // default title value. [Black, M] gives Black | M. A default-only variant gives an
                // empty title, which hides the view.
                for (int i = 0; i < variantOptions.size(); i++) {
                    String name = variantOptions.get(i).getName();
                    if (!name.contains(getResources().getString(R.string.default_title_value))) {
                        variantTitle = variantTitle + name;
                        if (i < variantOptions.size() - 1) {
                            variantTitle = variantTitle + " | ";
                        }
                    }
                }
            }
            float totalDiscount = selectedVariant.getTotal_discount();
            // The compare-at price shows only when positive; zero means there is none.
            if (originalPrice > 0.0f) {
                binding.compareAtPriceText.setText(textFormatter.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                binding.compareAtPriceText.setVisibility(View.VISIBLE);
            } else {
                binding.compareAtPriceText.setVisibility(View.GONE);
            }
            // The discount shows only when positive; it is formatted and put into the
            // percentage-off text.
            if (totalDiscount > 0.0f) {
                String discount = textFormatter.formatDiscount(String.valueOf(totalDiscount));
                binding.discountText.setVisibility(View.VISIBLE);
                binding.discountText.setText(String.format(getString(R.string.msg_percentage_off), discount));
            } else {
                binding.discountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(variantTitle)) {
                binding.variantTitleText.setVisibility(View.VISIBLE);
                binding.variantTitleText.setText(Html.fromHtml(variantTitle));
            } else {
                binding.variantTitleText.setVisibility(View.GONE);
            }
        }
    }

    // returns the index of the first option without a selection, or -1;
    // selectedVariantIndex is set to the variant matching the selected values, or -1
    private int resolveVariantIndex() {
        // With dependent options off, nothing is matched: the index stays -1 and the result is -1.
        // Otherwise the chosen values are joined in order into one key. That key is compared,
        // ignoring case, with each variant's values joined the same way, so selections [Black, M]
        // give BlackM and match the variant whose values are Black and M.
        selectedVariantIndex = -1;
        if (AppConfig.settings.is_dependant_product_options()) {
            String selectedKey = "";
            for (int i = 0; i < selectedOptions.length; i++) {
                // At the first empty slot, the key built so far is tried. A variant whose joined
                // values equal just that key is taken and -1 is returned; otherwise this slot's
                // index is returned as the option still to choose. For example, [Black, ""] gives
                // 1 unless some variant's key is just Black.
                if (TextUtils.isEmpty(selectedOptions[i])) {
                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int j = 0; j < variantList.size(); j++) {
                        ArrayList<ProductOptions> variantOptions = variantList.get(j).getOptionList();
                        String variantKey = "";
                        for (int k = 0; k < variantOptions.size(); k++) {
                            variantKey = variantKey + variantOptions.get(k).getName();
                        }
                        if (selectedKey.equalsIgnoreCase(variantKey)) {
                            selectedVariantIndex = j;
                            return -1;
                        }
                    }
                    return i;
                }
                selectedKey = selectedKey + selectedOptions[i];
            }
            // With every slot filled, the first matching variant is taken. With no match the
            // result is still -1, and the index stays -1.
            ArrayList<Variant> variantList = product.getVariantList();
            for (int j = 0; j < variantList.size(); j++) {
                ArrayList<ProductOptions> variantOptions = variantList.get(j).getOptionList();
                String variantKey = "";
                for (int k = 0; k < variantOptions.size(); k++) {
                    variantKey = variantKey + variantOptions.get(k).getName();
                }
                if (selectedKey.equalsIgnoreCase(variantKey)) {
                    selectedVariantIndex = j;
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Copies the selected variant's values into selectedOptions slot by slot, stopping at the
     * array length. A null option list or array is absorbed by the catch.
     */
    private void syncSelectedOptions() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> variantOptions = selectedVariant.getOptionList();
                for (int i = 0; i < variantOptions.size(); i++) {
                    String name = variantOptions.get(i).getName();
                    if (selectedOptions.length > i) {
                        selectedOptions[i] = name;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the image into a square half the screen width, so 540 by 540 on a 1080 px wide screen,
     * center-cropped and transformed. On failure it retries once without resize and crop, if the
     * fragment is still added. A second failure shows the no-image drawable, and a null image info
     * shows it right away.
     */
    private void loadImage(com.squareup.picasso.Picasso picasso, ImageView imageView, DotProgressBar progressBar, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int size = textFormatter.getScreenWidth() / 2;
            picasso.load(imageInfo.getSrc()).resize(size, size).transform(new ImageTransformation(activity, size, size)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The retry starts only while the fragment is still attached to its activity.
                    if (isAdded()) {
                        picasso.load(imageInfo.getSrc()).transform(new ImageTransformation(activity, size, size)).into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });
                    }
                }
            });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the pdp config with an empty JSON body, runs the request on the io scheduler and
     * delivers results on the main thread. The disposable is kept for onDestroyView. Each answer
     * stores the swatch settings and then renders the options and image.
     */
    private void fetchConfig() {
        configRequest = new GetConfigHandler(activity, getString(R.string.tag_analytics_pdp), new JSONObject())
                .sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                // Each emitted item is cast to ConfigModel.
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel model) {
                // A config without object1 still renders, using whatever swatch settings are
                // already stored.
                if (model.object1 != null) {
                    try {
                        JSONObject configObject = (JSONObject) model.object1;
                        if (configObject.has("variant_swatch_king_config")) {
                            swatchConfig = configObject.getJSONObject("variant_swatch_king_config");
                        }
                        if (configObject.has("variant_swatch_king")) {
                            JSONObject swatchKingObject = configObject.getJSONObject("variant_swatch_king");
                            // custom_swatch_config must exist inside that object, or the exception
                            // leaves customSwatchConfig unset. swatchConfig, which is parsed
                            // first, is kept either way.
                            customSwatchConfig = swatchKingObject.getJSONObject("custom_swatch_config");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                // Filtering runs before the render, so unavailable values of the first option are
                // gone before any row is built.
                if (!showOutOfStock) {
                    filterOptions();
                }
                // A full render from the first option, then the image and subscription row for the
                // variant it selected.
                renderOptions(0);
                refreshImage(product);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Shows the product image that belongs to the selected variant. The variant's first image is
     * matched in the product's image list by image id, then by file name. With no variant, or a
     * variant without images, the product's main image is loaded. With images but no match,
     * nothing is loaded. setupSubscription runs in every case.
     */
    private void refreshImage(ProductModel model) {
        if (selectedVariant != null) {
            ArrayList<ImageInfo> variantImages = selectedVariant.getImageInfoArrayList();
            if (variantImages != null && variantImages.size() > 0) {
                String imageId = variantImages.get(0).getImageId();
                ArrayList<ImageInfo> imageInfoList = model.getImageInfoList();
                int imageIndex = -1;
                for (int i = 0; i < imageInfoList.size(); i++) {
                    if (imageId.equalsIgnoreCase(imageInfoList.get(i).getImageId())) {
                        imageIndex = i;
                        break;
                    }
                }
                // fall back to matching the image file name
                if (imageIndex == -1) {
                    try {
                        // Uri.getLastPathSegment leaves out the query, so .../shirt.jpg?width=600
                        // and .../shirt.jpg match. Only product images whose type is null are
                        // compared, and a parse failure leaves no match.
                        String lastPathSegment = Uri.parse(variantImages.get(0).getSrc()).getLastPathSegment();
                        if (!TextUtils.isEmpty(lastPathSegment)) {
                            for (int i = 0; i < imageInfoList.size(); i++) {
                                if (imageInfoList.get(i).getType() == null
                                        && lastPathSegment.equalsIgnoreCase(Uri.parse(imageInfoList.get(i).getSrc()).getLastPathSegment())) {
                                    imageIndex = i;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The product must also have a main image before the matched image is loaded.
                if (imageIndex != -1 && model.getImageInfo() != null) {
                    ImageInfo info = model.getImageInfoList().get(imageIndex);
                    loadImage(com.squareup.picasso.Picasso.with(activity), binding.productImage, binding.imageProgressBar, info);
                }
            } else {
                loadImage(com.squareup.picasso.Picasso.with(activity), binding.productImage, binding.imageProgressBar, model.getImageInfo());
            }
        } else {
            loadImage(com.squareup.picasso.Picasso.with(activity), binding.productImage, binding.imageProgressBar, model.getImageInfo());
        }
        // Runs after every image refresh, so each selection change re-evaluates the purchase
        // options for the new variant.
        setupSubscription();
    }

}
