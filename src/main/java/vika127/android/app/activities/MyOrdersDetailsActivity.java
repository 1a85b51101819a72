package vika127.android.app.activities;

/** One order: its lines, totals, dates and statuses. */
public class MyOrdersDetailsActivity extends BaseActivity {
}
