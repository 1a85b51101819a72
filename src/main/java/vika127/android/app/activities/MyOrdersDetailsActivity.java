/*
 * Shows one customer order from the intent as rows of lines, totals and parcel tracking, built
 * once in onCreate. A code-17 request goes out only when the stored track-order flag is true; a
 * successful answer stores the page address and reveals the track button. The reorder button shows
 * only when the preferences hold a "reorder" key. Reorder fetches the lines' products off the main
 * thread, pairs them with the lines and sends code 9, whose answer logs the re-order and shows a
 * message. Closing always returns RESULT_OK with the order and its position.
 */
package vika127.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import vika127.android.app.R;

/**
 * One order ("extra_details"): its lines, totals, date and statuses, its parcels' tracking, and the
 * shop's order tracking page (code 17) where the config shows it; where the config enables
 * re-orders, its reorder button puts the order's lines into the cart (code 9 add_all) and logs the
 * re-order. It gives the order back with its "Position" in the list.
 */
public class MyOrdersDetailsActivity extends BaseActivity {
    /**
     * Read in onCreate, whose next lines use its fields at once, so the intent must carry it.
     */
    private Customer.Order order;
    /**
     * -1 when the extra is absent; finish passes it back as it came.
     */
    private int position;
    /**
     * Set only by a successful code-17 answer, which also makes the track button visible.
     */
    private String trackingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders_details);
        order = getIntent().getParcelableExtra("extra_details");
        position = getIntent().getIntExtra("Position", -1);
        setToolbarTitle(String.format(getString(R.string.myorders_tab_order_no), order.orderNumber));

        ((TextView) findViewById(R.id.order_details_date)).setText(
                new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(order.orderDate));
        ((TextView) findViewById(R.id.order_details_statuses)).setText(getString(R.string.order_details_statuses,
                status(order.financialStatus), getString(R.string.fulfillment_status), status(order.fulfillmentStatus)));

        LinearLayout lines = findViewById(R.id.order_details_lines);
        // One row per line item: title, quantity and formatted price through the
        // order_details_line format.
        for (Customer.LineItem item : order.lineItems) {
            addRow(lines, getString(R.string.order_details_line, item.title, item.quantity, price(item.price)));
        }
        LinearLayout totals = findViewById(R.id.order_details_totals);
        // Four rows in a fixed order: subtotal, shipping, tax, total; a null amount shows as an
        // empty value.
        addRow(totals, getString(R.string.order_details_total, getString(R.string.sub_total_text), price(order.subtotalPrice)));
        addRow(totals, getString(R.string.order_details_total, getString(R.string.order_details_shipping), price(order.totalShippingPrice)));
        addRow(totals, getString(R.string.order_details_total, getString(R.string.tax_title), price(order.totalTax)));
        addRow(totals, getString(R.string.order_details_total, getString(R.string.total_price_cart_item), price(order.totalPrice)));

        LinearLayout parcels = findViewById(R.id.order_details_tracking);
        // Each parcel row shows company and number; only parcels with a non-empty tracking URL
        // open that URL on tap.
        for (Customer.Fulfillment parcel : order.fulfillments) {
            TextView row = addRow(parcels, getString(R.string.order_details_total, parcel.trackingCompany, parcel.trackingNumber));
            if (!TextUtils.isEmpty(parcel.trackingUrl)) {
                row.setOnClickListener(view -> openUrl(parcel.trackingUrl));
            }
        }

        findViewById(R.id.order_details_track_button).setOnClickListener(view -> openUrl(trackingUrl));
        findViewById(R.id.order_details_reorder_button).setOnClickListener(view -> reorder());
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Visibility depends only on whether the key exists, not on its stored value.
        findViewById(R.id.order_details_reorder_button).setVisibility(preferences.contains("reorder") ? View.VISIBLE : View.GONE);
        if (preferences.getBoolean(getString(R.string.tag_showTrackOrder), false)) {
            Bundle request = new Bundle();
            request.putString("ID", getString(R.string.get_view_type));
            sendRequest(17, request);
        }
    }

    private String status(String status) {
        // Lowercased before localizing, then underscores become spaces, so "PAID_OUT" is looked up
        // as "paid_out" and any underscore left in the result turns into a space; null gives "".
        return status == null ? "" : utility.localizeStatus(status.toLowerCase()).replace("_", " ");
    }

    private String price(BigDecimal amount) {
        // toPlainString keeps exponent notation out of the text, e.g. 1E+2 is passed as "100".
        return amount == null ? "" : utility.formatPrice(amount.toPlainString());
    }

    /**
     * Returns the row so the parcel loop can attach its click handler.
     */
    private TextView addRow(LinearLayout list, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(getResources().getColor(R.color.text_color));
        row.setPadding(0, 4, 0, 4);
        list.addView(row);
        return row;
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The order's lines, each with its product as the shop sells it now, go into the cart (code 9 add_all). */
    private void reorder() {
        // Lines without a product id are skipped; the rest go as one comma-joined id list to a
        // single fetch.
        ArrayList<String> productIds = new ArrayList<>();
        for (Customer.LineItem line : order.lineItems) {
            if (line.productId != null) {
                productIds.add(line.productId);
            }
        }
        // The fetch runs on the io scheduler; the result is handled on the main thread, where
        // sendRequest and messages run.
        new ProductFetcher(SDKUtility.graphClient(), this, getString(R.string.tag_source_screen_my_orders), false)
                .fetchProducts(TextUtils.join(",", productIds), null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    ArrayList<ShoppingCartItem> items = new ArrayList<>();
                    // Walking lines rather than products keeps the order's line order and gives
                    // one cart item per line, even when two lines share a product; a line whose
                    // product was not returned adds nothing.
                    for (Customer.LineItem line : order.lineItems) {
                        for (ProductModel product : products) {
                            if (product.getProduct_id().equals(line.productId)) {
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setVariant_id(line.variantId);
                                item.setQuantity(line.quantity);
                                items.add(item);
                                break;
                            }
                        }
                    }
                    Bundle request = new Bundle();
                    request.putString("TAG", getString(R.string.add_all));
                    request.putParcelableArrayList(getString(R.string.cart_item), items);
                    // Code 9 with the add_all tag sends the whole list at once; a fetch error
                    // shows the connection message instead.
                    sendRequest(9, request);
                }, error -> showMessage(getString(R.string.check_internet)));
    }

    /**
     * The shop's order tracking page (code 17): its button shows once the page is known. The
     * re-order's lines in the cart (9): the re-order is logged.
     */
    @Override
    public void onDataReceived(Bundle bundle) {
        // All three must hold: code 17, a successful request and a true TAG.
        if (bundle.getInt("what") == 17 && bundle.getBoolean("REQUEST_STATUS") && bundle.getBoolean("TAG")) {
            trackingUrl = bundle.getString(getString(R.string.get_url));
            findViewById(R.id.order_details_track_button).setVisibility(android.view.View.VISIBLE);
        } else if (bundle.getInt("what") == 9) {
            // Logged on every code-9 answer, whatever its status; the status only picks the
            // message.
            PAEventLogger.getInstance(this).sendReOrderAnalytics(this, order.id);
            showMessage(getString(bundle.getBoolean("REQUEST_STATUS") ? R.string.added_to_cart : R.string.no_quantity));
        }
    }

    @Override
    public void finish() {
        // Gives the caller the order and its list position so it can match the entry it opened.
        setResult(RESULT_OK, new Intent().putExtra("extra_details", order).putExtra("Position", position));
        super.finish();
    }
}
