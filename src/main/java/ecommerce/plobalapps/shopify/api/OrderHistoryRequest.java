/*
 * Both entry points share fetchPage, which queries the logged-in customer's orders through
 * fetchCustomer. fetchPage turns each order edge into a Customer.Order with order and gathers them
 * into one ConfigModel page. fetchOrders replies to the Messenger with only the orders, while
 * start hands the whole page to the listener. The Messenger constructor always starts from the
 * first page. The listener constructor resumes after a given cursor, uses code 48 and has no
 * Messenger.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import java.math.BigDecimal;
import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * The logged-in customer's orders, newest first, a page of PAGE_SIZE at a time. Code 48
 * (fetchOrders) answers the first page as a ParcelableArrayList of Customer.Order under
 * R.string.list; the my-orders screen (start) gets the page after its cursor ("" for the first) as
 * a ConfigModel: object1 the orders, object2 the cursor of the page's last order (null for an empty
 * page), object3 whether more pages follow.
 */
public class OrderHistoryRequest extends CustomerTask {
    static final int PAGE_SIZE = 10;
    /**
     * Empty means the first page. It must not be null, since fetchPage calls isEmpty on it.
     */
    private final String cursor;

    public OrderHistoryRequest(int what, Messenger messenger, Context context) {
        super(what, messenger, context, null);
        cursor = "";
    }

    public OrderHistoryRequest(Context context, String cursor, TaskListener listener) {
        super(48, null, context, listener);
        this.cursor = cursor;
    }

    public void fetchOrders() {
        fetchPage(page -> {
            Bundle answer = status(true);
            // The cast holds because fetchPage puts an ArrayList of Customer.Order in object1.
            answer.putParcelableArrayList(context.getString(R.string.list), (ArrayList<Customer.Order>) page.object1);
            reply(answer);
        });
    }

    public void start() {
        fetchPage(page -> notifyListener(true, page));
    }

    private void fetchPage(java.util.function.Consumer<ConfigModel> onPage) {
        fetchCustomer(accessToken(), customer -> customer.orders(arguments -> {
            // Newest first: orders are sorted by processing time and then reversed, with at most
            // PAGE_SIZE per request.
            arguments.first(PAGE_SIZE).sortKey(Storefront.OrderSortKeys.PROCESSED_AT).reverse(true);
            // A non-empty cursor, such as object2 of the previous page, continues after that
            // order's edge.
            if (!cursor.isEmpty()) {
                arguments.after(cursor);
            }
        }, connection -> connection.pageInfo(Storefront.PageInfoQuery::hasNextPage).edges(edge -> edge.cursor()
                .node(order -> order.orderNumber().processedAt().currencyCode().financialStatus().fulfillmentStatus()
                        .subtotalPriceV2(OrderHistoryRequest::selectMoney)
                        .totalShippingPriceV2(OrderHistoryRequest::selectMoney)
                        .totalTaxV2(OrderHistoryRequest::selectMoney)
                        .totalPriceV2(OrderHistoryRequest::selectMoney)
                        .lineItems(arguments -> arguments.first(250), lines -> lines.edges(line -> line.node(item -> item
                                .title().quantity().originalTotalPrice(OrderHistoryRequest::selectMoney)
                                .variant(variant -> variant.id().product()))))
                        .successfulFulfillments(arguments -> arguments.first(250), fulfillment -> fulfillment
                                .trackingCompany().trackingInfo(info -> info.number().url()))))), customer -> {
            ConfigModel page = new ConfigModel();
            ArrayList<Customer.Order> orders = new ArrayList<>();
            for (Storefront.OrderEdge edge : customer.getOrders().getEdges()) {
                orders.add(order(edge.getNode()));
                // Each pass overwrites object2, so it ends as the last edge's cursor; with no
                // edges it stays null.
                page.object2 = edge.getCursor();
            }
            page.object1 = orders;
            page.object3 = customer.getOrders().getPageInfo().getHasNextPage();
            onPage.accept(page);
        });
    }

    /**
     * Selects only the amount of each MoneyV2; the currency is taken from the order's
     * currencyCode.
     */
    private static void selectMoney(Storefront.MoneyV2Query money) {
        money.amount();
    }

    /** The number at the end of a global id ("gid://shopify/Product/1001" gives "1001"). */
    private static String number(String globalId) {
        // With no '/', lastIndexOf gives -1 and the whole id is returned.
        return globalId.substring(globalId.lastIndexOf('/') + 1);
    }

    /**
     * Every field read here is one that fetchPage's query selects, so a field added here must be
     * added to that query too.
     */
    private static Customer.Order order(Storefront.Order node) {
        Customer.Order order = new Customer.Order();
        order.id = node.getId().toString();
        order.orderNumber = String.valueOf(node.getOrderNumber());
        order.orderDate = node.getProcessedAt();
        order.currencyCode = node.getCurrencyCode().toString();
        // A missing financial status stays null.
        order.financialStatus = node.getFinancialStatus() == null ? null : node.getFinancialStatus().toString();
        order.fulfillmentStatus = node.getFulfillmentStatus().toString();
        // Amounts arrive as decimal strings and become BigDecimal, so "19.90" keeps its exact
        // value.
        order.subtotalPrice = new BigDecimal(node.getSubtotalPriceV2().getAmount());
        order.totalShippingPrice = new BigDecimal(node.getTotalShippingPriceV2().getAmount());
        order.totalTax = new BigDecimal(node.getTotalTaxV2().getAmount());
        order.totalPrice = new BigDecimal(node.getTotalPriceV2().getAmount());
        for (Storefront.OrderLineItemEdge line : node.getLineItems().getEdges()) {
            Customer.LineItem item = new Customer.LineItem();
            item.title = line.getNode().getTitle();
            item.quantity = line.getNode().getQuantity();
            // originalTotalPrice is the line's total, so 2 items at 5.00 each give a price of
            // 10.00.
            item.price = new BigDecimal(line.getNode().getOriginalTotalPrice().getAmount());
            Storefront.Merchandise variant = line.getNode().getVariant();
            // A null variant leaves variantId and productId unset.
            if (variant != null) {
                item.variantId = number(variant.get("id"));
                item.productId = number(variant.getProductId());
            }
            order.lineItems.add(item);
        }
        // Adds one entry per tracking info, each repeating its fulfillment's tracking company. A
        // fulfillment with no tracking info adds nothing.
        for (Storefront.Fulfillment fulfillment : node.getSuccessfulFulfillments()) {
            for (Storefront.FulfillmentTrackingInfo info : fulfillment.getTrackingInfo()) {
                Customer.Fulfillment parcel = new Customer.Fulfillment();
                parcel.trackingCompany = fulfillment.getTrackingCompany();
                parcel.trackingNumber = info.getNumber();
                parcel.trackingUrl = info.getUrl();
                order.fulfillments.add(parcel);
            }
        }
        return order;
    }
}
