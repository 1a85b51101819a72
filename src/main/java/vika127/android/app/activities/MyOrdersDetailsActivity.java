package vika127.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import vika127.android.app.R;

/**
 * One order ("extra_details"): its lines, totals, date and statuses, its parcels' tracking, and the
 * shop's order tracking page (code 17) where the config shows it. It gives the order back with its
 * "Position" in the list.
 */
public class MyOrdersDetailsActivity extends BaseActivity {
    private Customer.Order order;
    private int position;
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
        for (Customer.LineItem item : order.lineItems) {
            addRow(lines, getString(R.string.order_details_line, item.title, item.quantity, price(item.price)));
        }
        LinearLayout totals = findViewById(R.id.order_details_totals);
        addRow(totals, getString(R.string.order_details_total, getString(R.string.sub_total_text), price(order.subtotalPrice)));
        addRow(totals, getString(R.string.order_details_total, getString(R.string.order_details_shipping), price(order.totalShippingPrice)));
        addRow(totals, getString(R.string.order_details_total, getString(R.string.tax_title), price(order.totalTax)));
        addRow(totals, getString(R.string.order_details_total, getString(R.string.total_price_cart_item), price(order.totalPrice)));

        LinearLayout parcels = findViewById(R.id.order_details_tracking);
        for (Customer.Fulfillment parcel : order.fulfillments) {
            TextView row = addRow(parcels, getString(R.string.order_details_total, parcel.trackingCompany, parcel.trackingNumber));
            if (!TextUtils.isEmpty(parcel.trackingUrl)) {
                row.setOnClickListener(view -> openUrl(parcel.trackingUrl));
            }
        }

        findViewById(R.id.order_details_track_button).setOnClickListener(view -> openUrl(trackingUrl));
        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(getString(R.string.tag_showTrackOrder), false)) {
            Bundle request = new Bundle();
            request.putString("ID", getString(R.string.get_view_type));
            sendRequest(17, request);
        }
    }

    private String status(String status) {
        return status == null ? "" : utility.localizeStatus(status.toLowerCase()).replace("_", " ");
    }

    private String price(BigDecimal amount) {
        return amount == null ? "" : utility.formatPrice(amount.toPlainString());
    }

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

    /** The shop's order tracking page (code 17): its button shows once the page is known. */
    @Override
    public void onDataReceived(Bundle bundle) {
        if (bundle.getInt("what") == 17 && bundle.getBoolean("REQUEST_STATUS") && bundle.getBoolean("TAG")) {
            trackingUrl = bundle.getString(getString(R.string.get_url));
            findViewById(R.id.order_details_track_button).setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("extra_details", order).putExtra("Position", position));
        super.finish();
    }
}
