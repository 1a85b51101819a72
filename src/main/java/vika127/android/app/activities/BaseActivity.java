package vika127.android.app.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.ClearCheckoutTask;
import ecommerce.plobalapps.shopify.common.RequestHandlerService;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.utils.AppFeatureHelper;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.CleverTapHelper;
import vika127.android.app.R;

/**
 * The base of the app's screens. It binds the store library's service and sends the screens'
 * requests to it with its own Messenger as replyTo; each reply reaches onDataReceived, with its
 * what under "what". It keeps the toolbar (the layout's R.id.toolbar becomes the action bar), the
 * options menu with the cart badge, the chat buttons and the helpers the screens use.
 */
public class BaseActivity extends AppCompatActivity {
    /** The toolbar's container and its search button, when the layout has them. */
    protected View toolbarContainer;
    protected View imageView_search_view;
    /** The cart's edit toggle in the options menu; the screen that shows it sets it. */
    protected TextView cartEditTextView;
    protected AppFeatureHelper configHelper;
    protected NetworkUtility networkChecker;
    protected Animation clickAnimation;
    protected CleverTapHelper utility;

    private Messenger service;
    private final ArrayList<Message> pending = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        Bundle data = message.getData();
        data.putInt("what", message.what);
        onDataReceived(data);
        return true;
    }));
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            BaseActivity.this.onServiceConnected(name, binder);
            onServiceBound(name, binder);
            for (Message message : pending) {
                send(message);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configHelper = AppFeatureHelper.getInstance(this);
        networkChecker = NetworkUtility.getInstance(this);
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_animation);
        utility = CleverTapHelper.getInstance(this);
        bindService(new Intent(this, RequestHandlerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** A screen returned to makes its menu anew, so that its cart badge shows the cart as it is now. */
    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbarContainer = findViewById(R.id.toolbar_container);
        imageView_search_view = findViewById(R.id.imageView_search_view);
        if (imageView_search_view != null) {
            imageView_search_view.setOnClickListener(view -> openContainer("CONTAINER_SEARCH", ""));
        }
    }

    /** Sends a request to the library; it waits for the service when that is not bound yet. */
    public void sendRequest(int what, Bundle data) {
        sendRequest(what, data, replyTo);
    }

    /** Sends a request whose replies go to the given Messenger (a screen's own) instead of onDataReceived. */
    public void sendRequest(int what, Bundle data, Messenger replyTo) {
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyTo;
        if (service == null) {
            pending.add(message);
        } else {
            send(message);
        }
    }

    private void send(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            showMessage(getString(R.string.unexpected_error));
        }
    }

    /** Called once the library's service is bound. */
    protected void onServiceConnected(ComponentName name, IBinder binder) {
    }

    /** Called once the library's service is bound, after onServiceConnected. */
    protected void onServiceBound(ComponentName name, IBinder binder) {
    }

    /** A reply of the library; its what is under "what". */
    public void onDataReceived(Bundle bundle) {
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    public void setScreenTitle(CharSequence title) {
        setTitle(title);
    }

    /** Code 10's request that keeps the product in the wishlist, or takes it off when it is kept. */
    public Bundle wishlistRequest(ProductModel product) {
        Bundle request = new Bundle();
        request.putString("TAG", getString(R.string.add));
        request.putParcelable(getString(R.string.wish_list), product);
        return request;
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return AppSession.getInstance(this).getCartItems();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        View cart = menu.findItem(R.id.action_cart).getActionView();
        cart.setOnClickListener(view -> openContainer("2", configHelper.getFeatureName(getString(R.string.config_shop_cart))));
        // Set here, where every screen's menu passes (invalidateOptionsMenu makes it anew).
        TextView badge = cart.findViewById(R.id.cart_custom_menu_textView);
        int count = getCartItems().size();
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            openContainer("CONTAINER_SEARCH", "");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the screen of a container of MainActivityContainer. */
    protected void openContainer(String containerId, String featureName) {
        openContainer(containerId, featureName, null, null, null);
    }

    /** Opens a container of MainActivityContainer with its feature_details (a key and value added) and TAG bundle. */
    public void openContainer(String containerId, String featureName, String key, String value, Bundle tag) {
        try {
            JSONObject details = new JSONObject();
            details.put("container_id", containerId);
            details.put("feature_name", TextUtils.isEmpty(featureName) ? "" : featureName);
            if (key != null) {
                details.put(key, value);
            }
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", details.toString());
            if (tag != null) {
                intent.putExtra("TAG", tag);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
            showMessage(getString(R.string.unexpected_error));
        }
    }

    public void showChatButton() {
        setVisibility(R.id.fab, View.VISIBLE);
        setVisibility(R.id.layout_live_Streaming_button, View.VISIBLE);
    }

    public void hideChatButton() {
        setVisibility(R.id.fab, View.GONE);
        setVisibility(R.id.layout_live_Streaming_button, View.GONE);
    }

    private void setVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The live-stream chat is ready: its button shows. */
    public void onChatReady() {
        showChatButton();
    }

    protected void onChatClosed() {
        hideChatButton();
    }

    /** An action of a view shown on this screen, such as the variant chooser's add to cart. */
    public void onAction(Bundle bundle) {
        invalidateOptionsMenu();
        if (bundle.getBoolean("REQUEST_STATUS")) {
            showMessage(getString(R.string.added_to_cart));
        } else if (bundle.containsKey(getString(R.string.add))) {
            showMessage(bundle.getString(getString(R.string.add)));
        }
    }

    /** Opens a page of the checkout: its completion page shows the customer's orders. */
    public void openPage(String pageName, Bundle args) {
        if ("checkout_complete_page".equals(pageName)) {
            openContainer("CONTAINER_MY_ORDERS", getString(R.string.order_complete_title));
        }
    }

    /** The order is placed: the cart and checkout are cleared and the checkout screens close. */
    public void onCheckoutFinished() {
        new ClearCheckoutTask(getApplicationContext(), false).execute().subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, error -> {
                });
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
