/*
 * Hosts one shop screen per launch, chosen from the "container_id" in the "feature_details" JSON
 * extra. onCreate copies the intent extras and JSON keys into fields, and onStart (or
 * onServiceConnected, for the image-list container only) turns containerId into a fragment through
 * createFragmentForContainer. showFragment then builds that fragment's argument bundle and swaps
 * it into main_frame_container under the tag containerId. currentFragment is the shared state that
 * the broadcast receivers, onResume, onBackPressed, the options menu and onDataReceived all check
 * by type. These methods forward refreshes, data and back presses to that fragment.
 */
package vika127.android.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActionCallback;
import plobalapps.android.baselib.callbacks.ViewCallback;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.CustomerImageModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ReportConstants;
import plobalapps.android.baselib.utils.ThemeManager;

import vika127.android.app.R;
import vika127.android.app.checkout.AppConfigManager;
import vika127.android.app.checkout.CheckoutListener;
import vika127.android.app.orders.CartFragment;
import vika127.android.app.orders.AddressFragment;
import vika127.android.app.orders.SearchFragment;
import vika127.android.app.orders.SettingsFragment;
import vika127.android.app.orders.EditableCartFragment;
import vika127.android.app.orders.CheckoutFragment;
import vika127.android.app.orders.OrderFragment;
import vika127.android.app.orders.PaymentFragment;
import vika127.android.app.orders.CategoryGridFragment;
import vika127.android.app.orders.CategoryFragment;
import vika127.android.app.orders.CategoryListFragment;
import vika127.android.app.orders.ProductListFragment;
import vika127.android.app.orders.ProfileInfoFragment;
import vika127.android.app.orders.HomeBannerFragment;
import vika127.android.app.orders.HomeFragment;
import vika127.android.app.orders.HomeGridFragment;
import vika127.android.app.orders.ImageGridFragment;
import vika127.android.app.orders.ImageListFragment;
import vika127.android.app.orders.InfoFragment;
import vika127.android.app.orders.SplashFragment;
import vika127.android.app.orders.UserProfileDialog;
import vika127.android.app.orders.MyOrdersFragment;
import vika127.android.app.orders.WishlistFragment;
import vika127.android.app.orders.product.ProductDetailFragment;

/**
 * Both activity and callback target for its hosted fragment; containerId selects the fragment
 * type, the toolbar menu layout and the back-press rules, so each must be extended when a new
 * container id is added.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, ActionCallback, ViewCallback, CheckoutListener {

    /**
     * Assigned only inside showFragment, so it stays unset until a fragment has been shown;
     * onBackPressed reads it and falls into its catch before that.
     */
    protected FragmentManager fragmentManager;

    private PaymentOptionsModel paymentModel;

    /**
     * Read from the "payment_amount" extra with a default of 0, then passed to every fragment in
     * the non-category argument path and to the cart screens launched from the menu.
     */
    private float paymentAmount;
    private String orderId;

    private String titleText = "";
    private String subtitleText = "";
    private String pageName = "";
    /**
     * Serves as the switch key in createFragmentForContainer and onPrepareOptionsMenu and as the
     * fragment transaction tag that onBackPressed looks up; it is required in feature_details,
     * since getString throws when the key is absent.
     */
    private String containerId = "";
    private boolean isFromBuyNow = false;
    /**
     * Never reassigned in this class, so fragments always receive true for
     * "is_MainActivityContainer".
     */
    private boolean isMainContainer = true;
    private boolean isSubcategory = false;
    /**
     * Caller-supplied "TAG" bundle; when present it becomes the fragment's argument bundle, so
     * showFragment writes its extra keys straight into this same object.
     */
    private Bundle tagBundle = null;
    /**
     * Filled from feature_details by createFragmentForContainer for cart, home, profile and
     * category containers, and by the non-category branch of showFragment.
     */
    private String appFeatureId = "";
    /**
     * Set only in onServiceConnected; showFragment adds it to the arguments only when it is above
     * 0.
     */
    private int position = 0;
    private String layoutId = "";
    private String path = "";
    private boolean isFavourite = false;
    private boolean isDeeplink = false;
    private boolean supportChat = false;
    /**
     * Cleared when feature_name is empty or the string "null"; search deep links then receive
     * "is_title" false.
     */
    private boolean showTitle = true;
    private String searchKey = "";
    /**
     * The value "Splash Screen" (any case) hides the toolbar in onStart and makes showFragment
     * pass responseData on to the fragment.
     */
    public String sourcePage;

    private AppConfigManager appConfig;
    /**
     * Parsed from the "feature_details" extra in onCreate and reused as the details argument of
     * every showFragment call.
     */
    private JSONObject featureDetails;
    private AppSession appSession;

    /**
     * Set in showFragment right after commit, before the asynchronous transaction runs. Several
     * factory cases return it instead of a new instance, so a repeated onStart keeps the same
     * fragment object.
     */
    private Fragment currentFragment;

    ArrayList<CustomerImageModel> customerImages;
    /**
     * Raw "response_data" extra, forwarded only when sourcePage is the splash screen.
     */
    private String responseData;

    /**
     * Copies intent extras into fields and registers both local receivers; no fragment is shown
     * here, because that waits for onStart or onServiceConnected.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);

        Intent extras = getIntent();
        // The buy-now flag is read only when its extra exists; otherwise it keeps the default
        // false, which showFragment passes to the fragment unchanged.
        if (extras != null && extras.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = extras.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        AppLogger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));

        // A present payment model is logged through getName, so the extra must hold a non-null
        // parcelable of that type.
        if (extras != null && extras.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = extras.getParcelableExtra(getString(R.string.tag_payment_model));
            AppLogger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            AppLogger.log("payment_model", "Mode Not Received");
        }

        appConfig = AppConfigManager.getInstance();
        // A missing "payment_amount" yields 0; a missing "orderId" yields null, and both are
        // forwarded as they are.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        orderId = getIntent().getStringExtra("orderId");

        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        RelativeLayout layout = findViewById(R.id.layout_live_Streaming_button);
        floatingActionButton.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        appSession = AppSession.getInstance(this);

        try {
            if (extras != null) {
                // Without a "feature_details" string the JSON constructor throws and control jumps
                // to the catch, which skips every assignment below and the receiver registration.
                String feature_details = extras.getExtras().getString("feature_details");
                featureDetails = new JSONObject(feature_details);

                containerId = featureDetails.getString("container_id");

                // Optional keys use has() guards so their absence keeps the field defaults; only
                // container_id is read without a guard.
                if (featureDetails.has("favourite")) {
                    isFavourite = featureDetails.getBoolean("favourite");
                }

                if (featureDetails.has("is_deeplink")) {
                    isDeeplink = featureDetails.getBoolean("is_deeplink");
                }

                if (extras.hasExtra("support_chat")) {
                    supportChat = extras.getBooleanExtra("support_chat", false);
                }

                if(featureDetails.has("search_key")) {
                    searchKey = featureDetails.getString("search_key");
                }
                if (featureDetails.has("isSubcategory")){
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                }

                if (featureDetails.has("path")){
                    path = featureDetails.getString("path");
                }

                if (featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }

                // "TAG", "SOURCE PAGE", "response_data" and "support_chat" are plain intent
                // extras, whereas the keys above come from the feature_details JSON.
                if (extras.hasExtra("TAG")) {
                    tagBundle = extras.getBundleExtra("TAG");
                }

                if (extras.hasExtra("SOURCE PAGE")) {
                    sourcePage = extras.getStringExtra("SOURCE PAGE");
                }

                if (extras.hasExtra("response_data")) {
                    responseData = extras.getStringExtra("response_data");

                }
            }
            // Registration only happens when the parsing above doesn't throw; onDestroy
            // unregisters both receivers in either case.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver, new IntentFilter("payment_polling_broadcast"));

        } catch (Exception e) {
            new ErrorReportTask(this, e, ReportConstants.ERROR_TYPE, ReportConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles "cart_update_broadcast" by showing or hiding the edit label to match whether the
     * cart has items. It acts only when cart editing is enabled and the current fragment is an
     * EditableCartFragment, and it relies on cartEditTextView having been bound in
     * onPrepareOptionsMenu.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Any exception, such as the label not yet bound, is swallowed, so an update may
                // be silently dropped.
                if (appSession.isCartEditEnabled()) {
                    if (currentFragment != null && currentFragment instanceof EditableCartFragment) {
                        if (getCartItems().size() > 0) {
                            cartEditTextView.setVisibility(View.VISIBLE);
                        } else {
                            cartEditTextView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Handles "payment_polling_broadcast" by reloading the cart, but only while a CartFragment is
     * current; other screens ignore it.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (currentFragment != null && currentFragment instanceof CartFragment) {
                    showLoading();
                    ((CartFragment) currentFragment).refreshCart(true);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs on each return to the foreground, so showFragment runs again each time and replaces the
     * fragment, which may be the reused currentFragment.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Hides the toolbar for screens opened from the splash screen before the fragment is
        // attached.
        if(!TextUtils.isEmpty(sourcePage) &&
                sourcePage.equalsIgnoreCase("Splash Screen")) {
            toolbarContainer.setVisibility(View.GONE);
        }
        // The image-list container is skipped here and shown from onServiceConnected instead,
        // where the position extra has already been read.
        if (!containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")){
            showFragment(createFragmentForContainer(containerId), featureDetails, tagBundle, position);
        }
    }

    /**
     * Fills in the fragment's arguments from details, the caller bundle and the activity fields,
     * sets the toolbar title, then replaces the frame content. A null fragment is only logged, and
     * any exception, such as a missing "feature_name", goes to the error report task.
     */
    @SuppressLint("NewApi")
    @TargetApi(11)
    public void showFragment(Fragment fragment, JSONObject details, Bundle bundle, int fragmentPosition) {
        try {
            if (fragment != null) {
                // The arguments default to a new empty bundle, but a non-null caller bundle is
                // used as the same object, so the caller's bundle is modified in place.
                Bundle arguments = new Bundle();
                if (bundle != null) {
                    arguments = bundle;
                }
                // "feature_name" is required, and getString returns the text "null" for a JSON
                // null, which is why the literal "null" counts as no title below.
                String title = details.getString("feature_name").trim();
                if (!TextUtils.isEmpty(title) && !title.equals("null")) {
                    setToolbarTitle(Html.fromHtml(title));
                } else {
                    setTitle("");
                    showTitle = false;
                }
                // Only a true favourite flag is added; when the key is absent the fragment sees no
                // "favourite" key at all.
                if (isFavourite) {
                    arguments.putBoolean("favourite", isFavourite);
                }
                // The splash response and source marker are added only here; later navigation from
                // this screen does not carry them.
                if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
                    arguments.putString("response_data", responseData);
                    arguments.putString("SOURCE PAGE", "Splash Screen");
                }
                // The id "4" also maps to ProductDetailFragment in createFragmentForContainer, so
                // product detail screens receive these search and deep-link keys too.
                if (containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {
                    // This check runs before the non-category branch below assigns appFeatureId,
                    // so it sees a value from createFragmentForContainer or from an earlier
                    // showFragment call.
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        arguments.putString("app_feature_id", appFeatureId);
                    }
                    if (isDeeplink) {
                        arguments.putBoolean("is_deeplink", isDeeplink);
                        if (!TextUtils.isEmpty(searchKey)) {
                            arguments.putString("search_key", searchKey);
                        }
                        if (!showTitle) {
                            arguments.putBoolean("is_title", showTitle);
                        }
                    }
                }
                // Category screens launched with a bundle take a reduced path: layout_id is passed
                // only for the category 3, 4 and 5 layouts, and app_details, feature_details and
                // the payment keys are not added.
                if (bundle != null && containerId.equals("CONTAINER_CATEGORY")) {
                    if (!TextUtils.isEmpty(layoutId)
                            && (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3))
                            || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))
                            || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))) {
                        bundle.putString("layout_id", layoutId);
                    }
                    if (isSubcategory) {
                        bundle.putBoolean("isSubcategory", isSubcategory);
                    }
                    if (!TextUtils.isEmpty(path)) {
                        bundle.putString("path", path);
                    }
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        bundle.putString("app_feature_id", appFeatureId);
                    }
                } else {
                    // Every other case, including a category screen without a bundle, gets the
                    // full argument set; for example, feature_details
                    // {"feature_name":"Cart","container_id":"2"} arrives as "feature_details" and
                    // "typeOfCart" "secondary" with no "app_feature_id".
                    arguments.putString("app_details", appConfig.getAppDetails(this).toString());
                    arguments.putString("feature_details", details.toString());
                    arguments.putFloat("payment_amount", paymentAmount);
                    arguments.putString("orderId", orderId);
                    if (details.has("app_feature_id")) {
                        arguments.putString("app_feature_id", details.getString("app_feature_id"));
                        appFeatureId = details.getString("app_feature_id");
                    }
                    arguments.putBoolean("is_MainActivityContainer", isMainContainer);
                    arguments.putString("typeOfCart", "secondary");
                    arguments.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    arguments.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                    // Makes the final setArguments below use the filled bundle, since bundle may
                    // have been null up to this point.
                    bundle = arguments;
                }
                // Position 0 is the default and is never written, so a fragment cannot tell an
                // explicit 0 from no position.
                if (fragmentPosition > 0) {
                    bundle.putInt("position", fragmentPosition);
                }
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The tag must stay containerId, because onBackPressed finds the shown fragment by
                // that tag.
                transaction.replace(R.id.main_frame_container, fragment, containerId);
                transaction.commit();
                // Stored right after commit, which is asynchronous, so on the first onResume the
                // fragment may not have run its own lifecycle yet.
                currentFragment = fragment;
            } else {
                AppLogger.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ReportConstants.ERROR_TYPE, ReportConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Callback for fragments to retitle the toolbar; it applies the same empty or "null" rule as
     * showFragment but leaves showTitle unchanged.
     */
    @Override
    public void setPageTitle(String id, String title) {
        if (!TextUtils.isEmpty(title) && !title.equals("null")) {
            setToolbarTitle(Html.fromHtml(title));
        } else {
            setTitle("");
        }
    }

    /**
     * Rereads the intent once the base class reports its service connection, then shows the
     * image-list container, which onStart deliberately skipped.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String feature_details = intent.getExtras().getString("feature_details");
                // The result is discarded; the call only makes a missing or malformed container_id
                // throw before the fields below change.
                new JSONObject(feature_details).getString("container_id");
                // Resets the list to empty on every connection.
                customerImages = new ArrayList<>();
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                try {
                    // The position comes only from here, which is why the image-list screen, which
                    // uses it, is shown from this method and not from onStart.
                    if (intent.hasExtra("position")) {
                        position = intent.getIntExtra("position", 0);
                    }
                } catch (Exception e) {
                }
            }
            // Uses the containerId and featureDetails parsed in onCreate, not the JSON just
            // reread.
            if (containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
                showFragment(createFragmentForContainer(containerId), featureDetails, tagBundle, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ReportConstants.ERROR_TYPE, ReportConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a container id to a fragment and overwrites the containerId field as a side effect.
     * Some cases return currentFragment when it already has the required type, so repeated onStart
     * calls keep that instance; the others always build a new fragment. Unknown ids return null,
     * which showFragment only logs.
     */
    private Fragment createFragmentForContainer(String containerId) {
        AppLogger.log("appdebug", "container_id " + containerId);
        this.containerId = containerId;
        Fragment fragment = null;
        String layout = "";
        switch (this.containerId) {
            // "1" is the payment screen; onBackPressed asks for confirmation before leaving it.
            case "1":
                if (currentFragment != null && currentFragment instanceof PaymentFragment) {
                    return currentFragment;
                }
                return new PaymentFragment();
            case "2":
                // The layout comes from the feature's own config when app_feature_id is given,
                // otherwise from the default cart config; a failed lookup leaves layout empty.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layout = configHelper.getFeatureConfigById(appFeatureId).getString("layout_id");
                    } else {
                        layout = configHelper.getFeatureConfig(getString(R.string.config_shop_cart)).getString("layout_id");
                    }
                } catch (Exception e) {
                }
                // Only the cart_2 layout gets CartFragment; any other value, including the empty
                // string left by a failed lookup, falls through to CheckoutFragment.
                if (layout.equals(getString(R.string.layout_id_cart_2))) {
                    if (currentFragment != null && currentFragment instanceof CartFragment) {
                        return currentFragment;
                    }
                    return new CartFragment();
                }
                if (currentFragment != null && currentFragment instanceof CheckoutFragment) {
                    return currentFragment;
                }
                return new CheckoutFragment();
            case "8":
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layout = configHelper.getFeatureConfigById(appFeatureId).getString("layout_id");
                    } else {
                        layout = configHelper.getFeatureConfig(getString(R.string.config_shop_home)).getString("layout_id");
                    }
                } catch (Exception e) {
                }
                // The home_3 layout gives the banner screen and home_2 gives the grid; anything
                // else, including an empty layout, gets HomeFragment.
                if (layout.equalsIgnoreCase(getString(R.string.layout_id_home_3))) {
                    return new HomeBannerFragment();
                }
                if (layout.equalsIgnoreCase(getString(R.string.layout_id_home_2))) {
                    return new HomeGridFragment();
                }
                return new HomeFragment();
            case "3":
                return new ProductListFragment();
            case "4":
                // Forces onPrepareOptionsMenu to run again so the "4" case can show the cart
                // action.
                invalidateOptionsMenu();
                if (currentFragment != null && currentFragment instanceof ProductDetailFragment) {
                    return currentFragment;
                }
                return new ProductDetailFragment();
            case "5":
                // The profile fragment is built by the config manager from the feature config; if
                // the lookup throws, fragment stays null and is returned as null.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject config = configHelper.getFeatureConfigById(appFeatureId);
                        fragment = appConfig.createProfileFragment(getApplicationContext(), config);
                    } else {
                        JSONObject config = configHelper.getFeatureConfig(getString(R.string.config_shop_profile));
                        fragment = appConfig.createProfileFragment(getApplicationContext(), config);
                    }
                } catch (Exception e) {
                }
                return fragment;
            case "6":
                return new WishlistFragment();
            case "7":
                return new OrderFragment();
            case "CONTAINER_IMAGES_GRID":
                return new ImageGridFragment();
            case "CONTAINER_MY_ORDERS":
                if (currentFragment != null && currentFragment instanceof MyOrdersFragment) {
                    return currentFragment;
                }
                return new MyOrdersFragment();
            case "CONTAINER_WISHLIST":
                return new WishlistFragment();
            case "CONTAINER_SETTINGS":
                return new SettingsFragment();
            case "31":
                return new InfoFragment();
            case "CONTAINER_IMAGES_LIST":
                return new ImageListFragment();
            case "CONTAINER_CATEGORY":
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layout = configHelper.getFeatureConfigById(appFeatureId).getString("layout_id");
                    } else {
                        layout = configHelper.getFeatureConfig(getString(R.string.config_shop_categories)).getString("layout_id");
                    }
                } catch (Exception e) {
                }
                // The category_4 layout gives the grid, which is reused when already current.
                if (layout.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                    if (currentFragment != null && currentFragment instanceof CategoryGridFragment) {
                        return currentFragment;
                    }
                    return new CategoryGridFragment();
                }
                // Only category_2 (any case) and category_3 (exact case) reach
                // CategoryListFragment; every other layout, including an empty one, gets
                // CategoryFragment.
                if (!layout.equalsIgnoreCase(getString(R.string.layout_id_category_2))
                        && !layout.equals(getString(R.string.layout_id_category_3))) {
                    return new CategoryFragment();
                }
                if (currentFragment != null && currentFragment instanceof CategoryListFragment) {
                    return currentFragment;
                }
                return new CategoryListFragment();
            case "edit_profile_info":
                return new ProfileInfoFragment();
            case "CONTAINER_SEARCH":
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    return currentFragment;
                }
                return new SearchFragment();
            default:
                return null;
        }
    }

    /**
     * Adjusts toolbar items per containerId and wires click handlers; it always returns true, so
     * the menu is always shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(this.containerId)) {
            switch (this.containerId) {
                // In the cart container with an editable cart, search is hidden and the edit label
                // is bound to the field used by cartUpdateReceiver.
                case "2":
                    menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                    if (currentFragment != null && currentFragment instanceof EditableCartFragment) {
                        menu.findItem(R.id.action_search).setVisible(false);
                        ArrayList<ShoppingCartItem> cartItems = getCartItems();
                        MenuItem editItem = menu.findItem(R.id.action_cart_edit);
                        View actionView = editItem.getActionView();
                        cartEditTextView = (TextView) actionView.findViewById(R.id.cart_edit_custom_menu_textView);
                        cartEditTextView.setTextColor(configHelper.getTextColor());
                        // With an empty cart, the label and item are left in whatever state the
                        // menu resource defines; only the broadcast receiver hides the label
                        // later.
                        if (cartItems.size() > 0) {
                            cartEditTextView.setVisibility(View.VISIBLE);
                            editItem.setVisible(true);
                        }
                        // Clicking the edit label switches the fragment's edit mode, and the
                        // current label text decides the direction.
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    EditableCartFragment cartFragment = (EditableCartFragment) currentFragment;
                                    // The menu label toggles between "edit" and "done"
                                    if (cartEditTextView.getText().toString().equals(getString(R.string.edit))) {
                                        cartFragment.setEditMode(true);
                                        cartEditTextView.setText(getString(R.string.done));
                                    } else {
                                        cartFragment.setEditMode(false);
                                        cartEditTextView.setText(getString(R.string.edit));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    break;
                case "5":
                case "6":
                case "7":
                case "8":
                case "CONTAINER_CATEGORY":
                case "CONTAINER_WISHLIST":
                    // Only the home container changes anything in this group: search is hidden
                    // when the grid home is shown and the theme puts search on top.
                    if (this.containerId.equals("8")) {
                        if (currentFragment != null && currentFragment instanceof HomeGridFragment
                                && ThemeManager.theme.getMenuThemeModel() != null
                                && ThemeManager.theme.getMenuThemeModel().isShow_search_on_top()) {
                            menu.findItem(R.id.action_search).setVisible(false);
                        }
                    }
                    break;
                case "4":
                    try {
                        // On product detail the cart action opens a new instance of this activity
                        // with container_id "2", carrying only the feature name and payment
                        // amount.
                        menu.findItem(R.id.action_cart).setVisible(true);
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    JSONObject details = new JSONObject();
                                    details.put("feature_name", configHelper.getFeatureName(getString(R.string.config_shop_cart)));
                                    details.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", details.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "CONTAINER_IMAGES_GRID":
                    toolbarContainer.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "CONTAINER_MY_ORDERS":
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "CONTAINER_IMAGES_LIST":
                case "edit_profile_info":
                    toolbarContainer.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                // The search screen shows the cart count badge; for example, 3 items set the text
                // "3", and an empty cart hides the badge.
                case "CONTAINER_SEARCH": {
                    toolbarContainer.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);
                    View actionView = menu.findItem(R.id.action_cart).getActionView();
                    TextView countView = (TextView) actionView.findViewById(R.id.cart_custom_menu_textView);
                    countView.setTextColor(configHelper.getTextColor());
                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                    if (cartItems.size() > 0) {
                        countView.setText(String.valueOf(cartItems.size()));
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject details = new JSONObject();
                                details.put("feature_name", configHelper.getFeatureName(getString(R.string.config_shop_cart)));
                                details.put("container_id", "2");
                                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                intent.putExtra("feature_details", details.toString());
                                intent.putExtra("payment_amount", paymentAmount);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Lets the shown fragment intercept back first: product detail can consume it, and the payment
     * screen asks for confirmation. Otherwise it returns RESULT_OK and slides out.
     */
    @Override
    public void onBackPressed() {
        try {
            // If no fragment was ever shown, fragmentManager is unset and the lookup throws into
            // the catch, so back proceeds normally.
            Fragment fragment = fragmentManager.findFragmentByTag(containerId);
            if (fragment != null) {
                // handleBackPress returning true means the fragment handled back itself, so the
                // activity stays open.
                if (fragment instanceof ProductDetailFragment && ((ProductDetailFragment) fragment).handleBackPress()) {
                    return;
                }
                if (fragment instanceof PaymentFragment) {
                    showLeavePageDialog();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every ordinary exit reports RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Asks the user to confirm leaving the payment screen; only the positive button finishes the
     * activity.
     */
    private void showLeavePageDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.leave_page_message_title)
                .setMessage(R.string.leave_page_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> {
                    setResult(RESULT_OK, new Intent());
                    // Calls the superclass method directly because onBackPressed here would find
                    // the PaymentFragment again and reopen this dialog.
                    super.onBackPressed();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                })
                .setNegativeButton(R.string.no_button, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Unregisters both receivers before the base teardown so no broadcast reaches a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver);
        super.onDestroy();
    }

    /**
     * Only a CheckoutFragment is refreshed; any other fragment is ignored and errors are
     * swallowed.
     */
    public void refreshCart(Fragment fragment) {
        try {
            if (fragment instanceof CheckoutFragment) {
                ((CheckoutFragment) fragment).refresh();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the current fragment on each resume. The cart-type screens also show the toolbar
     * and hide the search icon through updateToolbar with the cart config key.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The checks are exclusive and ordered; a fragment of none of the listed types is left
            // untouched.
            if (currentFragment != null) {
                if (currentFragment instanceof CheckoutFragment) {
                    ((CheckoutFragment) currentFragment).refresh();
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof CartFragment) {
                    ((CartFragment) currentFragment).refreshCart(true);
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof EditableCartFragment) {
                    ((EditableCartFragment) currentFragment).refresh();
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof AddressFragment) {
                    ((AddressFragment) currentFragment).refresh();
                } else if (currentFragment instanceof SplashFragment) {
                    ((SplashFragment) currentFragment).refresh();
                } else if (currentFragment instanceof WishlistFragment) {
                    ((WishlistFragment) currentFragment).refresh();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ReportConstants.ERROR_TYPE, ReportConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The chat button is shown only when the launch intent did not set "support_chat" to true.
     */
    @Override
    public void onChatReady() {
        if (!supportChat) {
            showChatButton();
        }
    }

    @Override
    protected void onChatClosed() {
        hideChatButton();
    }

    /**
     * Any of the four profile-page tags opens the profile dialog; all other tags are ignored.
     */
    @Override
    public void onResponse(String tag, Object data) {
        switch (tag) {
            case "user_profile_page_update_address_35":
            case "user_profile_page_35":
            case "user_profile_page":
            case "user_profile_page_update_address":
                showUserProfileDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog always receives "user_profile_page" as its source screen, whatever tag triggered
     * it.
     */
    public void showUserProfileDialog() {
        UserProfileDialog dialog = new UserProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        dialog.setArguments(bundle);
        // The tag passed is the dialog's own, which is not set before it is shown.
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    /**
     * Shows or hides the toolbar when it exists, then switches the search icon based on the config
     * key.
     */
    public void updateToolbar(boolean showToolbar, String configKey) {
        if (toolbarContainer != null) {
            if (showToolbar) {
                toolbarContainer.setVisibility(View.VISIBLE);
            } else {
                toolbarContainer.setVisibility(View.GONE);
            }
        }
        // An empty or null key leaves the search icon as it is.
        if (!TextUtils.isEmpty(configKey)) {
            // The search icon is hidden on the cart screen only
            if (configKey.equals(getString(R.string.config_shop_cart))) {
                ImageView searchView = (ImageView) findViewById(R.id.imageView_search_view);
                if (searchView != null) {
                    searchView.setVisibility(View.GONE);
                }
            } else {
                ImageView searchView = (ImageView) findViewById(R.id.imageView_search_view);
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Forwards incoming data only to search, home grid, wishlist and address fragments; for any
     * other current fragment the bundle is dropped.
     */
    @Override
    public void onDataReceived(Bundle bundle) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment) {
                ((SearchFragment) currentFragment).onDataReceived(bundle);
            } else if (currentFragment instanceof HomeGridFragment) {
                ((HomeGridFragment) currentFragment).onDataReceived(bundle);
            } else if (currentFragment instanceof WishlistFragment) {
                ((WishlistFragment) currentFragment).onDataReceived(bundle);
            } else if (currentFragment instanceof AddressFragment) {
                ((AddressFragment) currentFragment).onDataReceived(bundle);
            }
        }
    }

    @Override
    public void onEvent(String tag, Bundle bundle) {
    }

    @Override
    public void onConfigLoaded(String tag, String value, ConfigModel model) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onClick(View view) {
    }
}
