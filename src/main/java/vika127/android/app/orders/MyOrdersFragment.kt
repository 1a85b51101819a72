/*
 * Shows the signed-in customer's order history as a paged list, and sends a signed-out user to the
 * login screen first. onCreateView either calls fetchOrders right away or starts login with
 * request code 201, and onActivityResult resumes fetching when login reports success. fetchOrders
 * passes pageCursor to OrderHistoryRequest. Its callback stores the next cursor, sets reachedEnd,
 * and then creates the OrdersAdapter or appends to it. The scroll listener reads loading and
 * reachedEnd to decide when to fetch again, so the callbacks must keep those flags current.
 * Tapping an order opens its details with request code 302, and the order returned from there
 * replaces the one at the same position.
 */
package vika127.android.app.orders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.shopify.api.OrderHistoryRequest
import ecommerce.plobalapps.shopify.buy3.model.Customer.Order
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import java.text.SimpleDateFormat
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.listener.TaskListener
import plobalapps.android.baselib.model.ConfigModel
import vika127.android.app.R
import vika127.android.app.ViewIds
import vika127.android.app.activities.LoginActivity
import vika127.android.app.activities.MyOrdersDetailsActivity
import vika127.android.app.checkout.AppLog
import vika127.android.app.checkout.PaginationScrollListener
import vika127.android.app.databinding.FragmentMyOrdersBinding

class MyOrdersFragment : BaseFragment2() {

    companion object {
        private val TAG = "MyOrders-"
    }

    private var binding: FragmentMyOrdersBinding? = null
    /**
     * Cursor for the next page. It starts empty for the first request and is replaced by object2
     * of each successful response; a null object2 leaves it unchanged, so the next fetch repeats
     * the same cursor.
     */
    private var pageCursor: String = ""
    /**
     * True from the start of fetchOrders until either callback runs. While it is set, the scroll
     * listener does not ask for another page, which keeps the same cursor from being requested
     * twice at once.
     */
    private var loading: Boolean = false
    /**
     * The negation of the response's has-next flag. Once true, it stops the scroll listener and
     * switches the footer row to its end state.
     */
    private var reachedEnd: Boolean = false
    var adapter: OrdersAdapter? = null
    /**
     * Read once in onCreateView from preferences, defaulting to false. The adapter reads it
     * through getCurrencyEnabled to decide whether totals include the currency code.
     */
    private var showCurrency: Boolean = false
    fun getCurrencyEnabled(): Boolean {
        return showCurrency
    }

    override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLog.log(TAG + "onCreateView")
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_my_orders, container, false)
        val layoutManager = LinearLayoutManager(fragmentActivity)
        binding!!.ordersRecyclerView.setLayoutManager(layoutManager)
        binding!!.ordersRecyclerView.setNestedScrollingEnabled(false)
        binding!!.ordersRecyclerView.setHasFixedSize(true)
        showCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
        // Orders are fetched only when the logged-in flag and the SDK customer are both present.
        // Otherwise the login screen opens, and its result arrives as request 201 in
        // onActivityResult.
        if (Utility.getInstance(fragmentActivity.applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            fetchOrders()
        } else {
            val intent = Intent(fragmentActivity, LoginActivity::class.java)
            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders))
            intent.putExtra("is_guest_login", false)
            startActivityForResult(intent, 201)
            fragmentActivity.overridePendingTransition(
                    R.anim.shopify_right_in,
                    R.anim.shopify_left_out
            )
        }
        // The listener is added in both branches, so paging works after a late login too. loadMore
        // is reached only while isLoading and isLastPage are both false.
        binding!!.ordersRecyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLoading(): Boolean {
                return loading
            }

            override fun isLastPage(): Boolean {
                return reachedEnd
            }

            override fun loadMore() {
                if (networkUtil.isConnected()) {
                    fetchOrders()
                } else {
                    // Offline, nothing is fetched. The refresh rebinds the footer, which then
                    // shows the check-internet end state because isConnected is false.
                    adapter!!.notifyDataSetChanged()
                }

            }

        })

        cleverTapHelper.trackScreenView(getString(R.string.tag_analytics_my_order_details), activity)
        return binding!!.root

    }

    override fun onResume() {
        AppLog.log(TAG + "onResume")
        super.onResume()
    }

    private fun fetchOrders() {
        loading = true
        OrderHistoryRequest(fragmentActivity, pageCursor, object : TaskListener {
            override fun onTaskCompleted(response: Any) {
                loading = false
                // The response carries the order list in object1, the next cursor in object2 and
                // the has-next Boolean in object3.
                val configModel: ConfigModel = response as ConfigModel
                if (configModel.object2 != null) {
                    pageCursor = configModel.object2 as String
                }
                val hasNext = configModel.object3 as Boolean
                reachedEnd = !hasNext
                val orderArrayList = configModel.object1 as ArrayList<Order>
                binding!!.progressBar.setVisibility(View.GONE)
                binding!!.ordersRecyclerView.setVisibility(View.VISIBLE)
                binding!!.errorLayout.errorContainer.setVisibility(View.GONE)
                // The first non-empty page creates the adapter around this same list instance, and
                // later pages append to it. For example, pages of 10 and then 5 orders give a list
                // of 15 plus the footer row.
                if (orderArrayList.size > 0) {
                    if (adapter == null) {
                        adapter = OrdersAdapter(fragmentActivity, orderArrayList)
                        binding!!.ordersRecyclerView.setAdapter(adapter)
                    } else {
                        adapter!!.appendOrders(orderArrayList)
                    }
                } else {
                    // Only show the empty view when nothing has been loaded yet
                    if (adapter == null || adapter!!.getOrders() == null || adapter!!.getOrders()!!.size <= 0) {
                        showErrorView(false)
                    }
                }
            }

            // Offline, the full error view replaces the list. Online, the progress bar is hidden
            // and the list is shown again only if an adapter exists, so orders loaded earlier stay
            // visible with no message.
            override fun onTaskFailed(response: Any) {
                loading = false
                if (!networkUtil.isConnected()) {
                    showErrorView(false)
                } else {
                    binding!!.progressBar.setVisibility(View.GONE)
                    if (adapter != null) {
                        binding!!.ordersRecyclerView.setVisibility(View.VISIBLE)
                    }
                }
            }
        }).start()
    }

    /**
     * Hides both the progress bar and the list behind the error container. With false, retry
     * appears only when offline, and the message is the no-orders text when online or the
     * check-internet text when offline. Every call in this file passes false.
     */
    private fun showErrorView(isShowRetryView: Boolean) {
        AppLog.log(TAG + "showErrorView-isShowretryView" + isShowRetryView)
        binding!!.progressBar.setVisibility(View.GONE)
        binding!!.ordersRecyclerView.setVisibility(View.GONE)
        binding!!.errorLayout.errorContainer.setVisibility(View.VISIBLE)
        if (isShowRetryView) {
            binding!!.errorLayout.retryButton.setVisibility(View.VISIBLE)
            binding!!.errorLayout.actionButton.setVisibility(View.GONE)
        } else {
            binding!!.errorLayout.retryButton.setVisibility(View.GONE)
            binding!!.errorLayout.actionButton.setVisibility(View.GONE)
            if (networkUtil.isConnected()) {
                binding!!.errorLayout.errorMessage.setText(getString(R.string.no_track_order))
            } else {
                binding!!.errorLayout.retryButton.setVisibility(View.VISIBLE)
                binding!!.errorLayout.errorMessage.setText(getString(R.string.check_internet))
            }
        }

        // The listener is set on every call. When online, it shows progress and fetches again with
        // the current pageCursor. When offline, it only rewrites the message. The click animation
        // plays in both cases.
        binding!!.errorLayout.retryButton.setOnClickListener {
            if (networkUtil.isConnected()) {
                binding!!.progressBar.setVisibility(View.VISIBLE)
                binding!!.errorLayout.errorContainer.setVisibility(View.GONE)
                fetchOrders()
            } else
                binding!!.errorLayout.errorMessage.setText(getString(R.string.check_internet))
            it.startAnimation(clickAnimation)
        }

    }

    /**
     * Positions 0 to size-1 are orders and position size is the footer. For example, 3 orders give
     * an item count of 4, with the footer at position 3. A null or empty list gives a count of 0,
     * so there is no footer row at all.
     */
    inner class OrdersAdapter(
        private val context: Context,
        private val orders: ArrayList<Order>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val VIEW_TYPE_ORDER = 1
        private val VIEW_TYPE_FOOTER = 2
        // Count of additional items (like load more indicator)
        private val EXTRA_COUNT = 1
        private val picasso = com.squareup.picasso.Picasso.with(context)
        fun getOrders(): ArrayList<Order>? {
            return orders
        }

        /**
         * Any view type other than the footer falls back to an order row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == VIEW_TYPE_FOOTER) {
                val viewFooter = fragmentActivity.layoutInflater.inflate(R.layout.home_page_footer, null)
                return FooterViewHolder(viewFooter)
            } else if (viewType == VIEW_TYPE_ORDER) {
                val viewOrder = fragmentActivity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
                return OrderViewHolder(viewOrder)
            }
            val orderView = fragmentActivity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
            return OrderViewHolder(orderView)
        }

        /**
         * Adds to the shared list and refreshes everything, because the footer's position moves by
         * the number of added orders. It does nothing when the list is null.
         */
        fun appendOrders(orderArrayList: ArrayList<Order>) {
            if (orders != null) {
                orders.addAll(orderArrayList)
                notifyDataSetChanged()
            }
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val typeView = getItemViewType(position)
            if (typeView == VIEW_TYPE_ORDER) {
                val orderViewHolder = holder as OrderViewHolder
                orderViewHolder.getOrderLayout().setVisibility(View.VISIBLE)
                // This index is always below size, because position size goes to the footer
                // branch.
                val order = orders!![position]
                orderViewHolder.getOrderIdText().setText(
                    String.format(getString(R.string.myorders_tab_order_no), order.orderNumber)
                )
                // A new formatter with the pattern day, abbreviated month, four-digit year is
                // built on every bind, using the default locale.
                val strDate = SimpleDateFormat("dd MMM yyyy").format(order.orderDate)
                orderViewHolder.getDateText().setText(" | " + strDate)
                val items = order.lineItems
                // The count shown is the number of line items, not a sum of their quantities.
                orderViewHolder.getItemText().setText(getString(R.string.item) + " " + items!!.size)
                if (getCurrencyEnabled()) {
                    orderViewHolder.getTotalText().setText(
                        cleverTapHelper.formatPriceWithCurrency(order.currencyCode, order.totalPrice.toString())
                    )
                } else {
                    orderViewHolder.getTotalText().setText(
                        cleverTapHelper.formatPrice(order.totalPrice.toString())
                    )
                }

                // The status is lowercased and localized, then wrapped in bold black HTML.
                // Underscores are replaced across the whole built string, so a result such as
                // partially_fulfilled is shown as partially fulfilled. A null status leaves the
                // text view as it was.
                if (order.fulfillmentStatus != null) {
                    orderViewHolder.getFulfillmentText().setText(
                        Html.fromHtml((getString(R.string.fulfillment_status) + " : " +
                                "<font color='#000000'><strong> " + cleverTapHelper.localizeStatus(
                            order.fulfillmentStatus.toLowerCase()
                        ) + "</strong></font>").replace("_", " "))
                    )
                }

                // Both the order and its adapter position are sent. The position comes back with
                // request 302 so the edited order can replace the one at that slot.
                orderViewHolder.getOrderLayout().setOnClickListener {
                    val intent = Intent(fragmentActivity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", order)
                    intent.putExtra("Position", position)
                    startActivityForResult(intent, 302)
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }

                orderViewHolder.getItemView().setTag(orderViewHolder)

            } else if (typeView == VIEW_TYPE_FOOTER) {
                val footerViewHolder = holder as FooterViewHolder
                // The end state is shown when no pages remain or the device is offline. The
                // loading dots appear only while more pages exist and the device is online.
                if (reachedEnd) {
                    footerViewHolder.showEndState(position, context)
                } else if (networkUtil.isConnected()) {
                    footerViewHolder.showLoading(position, context)
                } else {
                    footerViewHolder.showEndState(position, context)
                }
            }

        }

        /**
         * With a non-empty list, the footer sits at index size. With an empty list it would be
         * position 0, but getItemCount then returns 0, so that row is never bound.
         */
        fun isFooterPosition(position: Int): Boolean {
            return if (orders != null && orders.size > 0) {
                position == orders.size
            } else {
                position == 0
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (isFooterPosition(position)) {
                VIEW_TYPE_FOOTER
            } else {
                VIEW_TYPE_ORDER
            }
        }

        override fun getItemCount(): Int {
            return if (orders != null && orders.size > 0) orders.size + EXTRA_COUNT else 0
        }

        /**
         * Looks up the row's views once per holder so each bind only sets their content. The
         * fulfillment text is made visible only when that feature is enabled.
         */
        inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val rootView: View
            private val productDetailsLayout: RelativeLayout
            private val orderLayout: RelativeLayout
            private val orderIdText: TextView
            private val dateText: TextView
            private val totalText: TextView
            private val itemText: TextView
            private val financialStatusText: TextView
            private val fulfillmentStatusText: TextView
            private val progressLayout: RelativeLayout
            private val orderListLayout: LinearLayout

            fun getItemView(): View {
                return rootView
            }

            fun getOrderLayout(): RelativeLayout {
                return orderLayout
            }

            fun getOrderIdText(): TextView {
                return orderIdText
            }


            fun getTotalText(): TextView {
                return totalText
            }

            fun getDateText(): TextView {
                return dateText
            }

            fun getItemText(): TextView {
                return itemText
            }

            fun getFulfillmentText(): TextView {
                return fulfillmentStatusText
            }

            init {
                rootView = itemView
                productDetailsLayout = itemView.findViewById<View>(R.id.my_orders_product_details_RelativeLayout) as RelativeLayout
                orderLayout = itemView.findViewById<View>(R.id.relative_myorder_cell) as RelativeLayout
                orderIdText = itemView.findViewById<View>(R.id.textview_orderId) as TextView
                dateText = itemView.findViewById<View>(R.id.textview_order_date) as TextView
                totalText = itemView.findViewById<View>(R.id.textview_order_total) as TextView
                itemText = itemView.findViewById<View>(R.id.textview_order_item) as TextView
                financialStatusText = itemView.findViewById<View>(R.id.textView_financialStatus) as TextView
                fulfillmentStatusText = itemView.findViewById<View>(R.id.textView_fulfillmentStatus) as TextView
                orderListLayout = itemView.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                progressLayout = itemView.findViewById<View>(R.id.layout_order_progress_bar) as RelativeLayout
                if (cleverTapHelper.isFulfillmentStatusEnabled()) {
                    fulfillmentStatusText.setVisibility(View.VISIBLE)
                }

            }

        }

        /**
         * Switches the footer between the loading dots and the end text. The position and context
         * arguments are not read here.
         */
        inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun showLoading(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIds.id.home_screen_collections_popular_product_progress).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(ViewIds.id.home_screen_collections_popular_product_ends_textview).setVisibility(View.GONE)
            }

            fun showEndState(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIds.id.home_screen_collections_popular_product_progress).setVisibility(View.GONE)
                itemView.findViewById<TextView>(ViewIds.id.home_screen_collections_popular_product_ends_textview).setVisibility(View.VISIBLE)

                // The end text is chosen by connectivity at bind time: the no-more-orders text
                // when online, the check-internet text when offline.
                if (networkUtil.isConnected()) {
                    itemView.findViewById<TextView>(ViewIds.id.home_screen_collections_popular_product_ends_textview)
                        .setText(this@OrdersAdapter.context.getString(R.string.no_more_order))
                } else {
                    itemView.findViewById<TextView>(ViewIds.id.home_screen_collections_popular_product_ends_textview)
                        .setText(this@OrdersAdapter.context.getString(R.string.check_internet))
                }
            }
        }
    }

    /**
     * Any exception in either branch is caught and ignored, so a malformed result leaves the
     * screen as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Returning from the login screen
            201 ->
                try {
                    if (data != null) {
                        val success = data.getIntExtra("login", 0)
                        // A login extra of 10 counts as success and starts the first fetch, or
                        // shows the error view when offline. Any other value leaves the fragment
                        // without loading anything.
                        if (success == 10) {
                            fragmentActivity.runOnUiThread {
                                if (networkUtil.isConnected()) {
                                    fetchOrders()
                                } else {
                                    showErrorView(false)
                                }
                            }
                        }
                    } else {
                        // If login returns no data intent, the host activity is closed.
                        fragmentActivity.finish()
                    }
                } catch (e: Exception) {
                }
            // Returning from the order details screen with a possibly updated order
            302 -> try {
                if (data != null) {
                    // A missing extra and the default value both become -1, and -1 skips the
                    // replacement.
                    val position: Int = if (data.hasExtra("Position")) {
                        data.getIntExtra("Position", -1)
                    } else {
                        -1
                    }
                    if (position != -1 && data.hasExtra("extra_details")) {
                        val order: Order? = data.getParcelableExtra("extra_details")
                        if (order != null) {
                            // The order is replaced in place, so the list size stays the same. For
                            // example, position 2 is removed and the returned order is inserted at
                            // 2, and then only that row is rebound.
                            val list = adapter!!.getOrders()!!
                            list.removeAt(position)
                            adapter!!.getOrders()!!.add(position, order)
                            adapter!!.notifyItemChanged(position)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
