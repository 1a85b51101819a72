/*
 * Holds the logged-in customer's profile and their orders, down to each line and each tracked
 * parcel. Order, LineItem and Fulfillment implement Parcelable so that an order can be written to
 * a Parcel and rebuilt from one. An Order writes its two lists with writeTypedList and reads them
 * back through the CREATORs of LineItem and Fulfillment, so each class must keep its read order
 * the same as its write order. Amounts are carried as plain decimal strings and a missing date as
 * Long.MIN_VALUE, which keeps null apart from zero.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The logged-in customer of the shop. */
public class Customer {
    /** The customer's global id. */
    public String id;
    public String email;
    public String firstName;
    public String lastName;
    public List<String> tags = new ArrayList<>();

    /** One of the customer's orders. */
    public static class Order implements Parcelable {
        public String id;
        public String orderNumber;
        public Date orderDate;
        public String currencyCode;
        public BigDecimal totalPrice;
        public String fulfillmentStatus;
        public ArrayList<LineItem> lineItems = new ArrayList<>();
        public String financialStatus;
        public BigDecimal subtotalPrice;
        public BigDecimal totalShippingPrice;
        public BigDecimal totalTax;
        /** One entry per tracked parcel of the order's fulfillments. */
        public ArrayList<Fulfillment> fulfillments = new ArrayList<>();

        /**
         * Left empty for code that fills the public fields directly; the Parcel constructor is the
         * only other way to make an Order.
         */
        public Order() {
        }

        protected Order(Parcel in) {
            id = in.readString();
            orderNumber = in.readString();
            long date = in.readLong();
            // Long.MIN_VALUE is the value writeToParcel writes for a null date, so it turns back
            // into null here and not into a Date built from that number.
            orderDate = date == Long.MIN_VALUE ? null : new Date(date);
            currencyCode = in.readString();
            String total = in.readString();
            // Reading the amount from its plain-string form keeps its scale: "10.50" comes back as
            // 10.50, not 10.5, and a null string stays a null amount.
            totalPrice = total == null ? null : new BigDecimal(total);
            fulfillmentStatus = in.readString();
            // Each list is read at the place it was written, using the element type's CREATOR; a
            // list written as null comes back as null, not empty.
            lineItems = in.createTypedArrayList(LineItem.CREATOR);
            financialStatus = in.readString();
            subtotalPrice = decimal(in.readString());
            totalShippingPrice = decimal(in.readString());
            totalTax = decimal(in.readString());
            fulfillments = in.createTypedArrayList(Fulfillment.CREATOR);
        }

        /**
         * Shared with LineItem and the inverse of text, so a null amount makes the round trip as
         * null.
         */
        private static BigDecimal decimal(String amount) {
            return amount == null ? null : new BigDecimal(amount);
        }

        private static String text(BigDecimal amount) {
            // toPlainString never uses exponent form, so an amount such as 1E+3 is written as
            // "1000".
            return amount == null ? null : amount.toPlainString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(orderNumber);
            // The write order here must match the read order of the Parcel constructor field for
            // field; moving one line shifts every field read after it.
            dest.writeLong(orderDate == null ? Long.MIN_VALUE : orderDate.getTime());
            dest.writeString(currencyCode);
            // Same as text(totalPrice), written out inline.
            dest.writeString(totalPrice == null ? null : totalPrice.toPlainString());
            dest.writeString(fulfillmentStatus);
            dest.writeTypedList(lineItems);
            dest.writeString(financialStatus);
            dest.writeString(text(subtotalPrice));
            dest.writeString(text(totalShippingPrice));
            dest.writeString(text(totalTax));
            dest.writeTypedList(fulfillments);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR to rebuild an Order; Order's own lists are rebuilt
         * through the CREATORs of LineItem and Fulfillment.
         */
        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel in) {
                return new Order(in);
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }

    /** One line of an order: the product's title, the quantity and the line's total price. */
    public static class LineItem implements Parcelable {
        public String title;
        public int quantity;
        public BigDecimal price;
        /** The shop's numbers of the variant ordered and of its product; null when it is no longer sold. */
        public String variantId;
        public String productId;

        public LineItem() {
        }

        protected LineItem(Parcel in) {
            title = in.readString();
            // Quantity sits between two strings as an int, so it must be read with readInt at
            // exactly this place, or the price and ids after it would be read from the wrong
            // bytes.
            quantity = in.readInt();
            // Uses Order's helpers so that line prices keep the same null and scale handling as
            // the order's totals.
            price = Order.decimal(in.readString());
            variantId = in.readString();
            productId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeInt(quantity);
            // Writes the price as a plain string; a null price is written as null and read back as
            // null.
            dest.writeString(Order.text(price));
            dest.writeString(variantId);
            dest.writeString(productId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
            @Override
            public LineItem createFromParcel(Parcel in) {
                return new LineItem(in);
            }

            @Override
            public LineItem[] newArray(int size) {
                return new LineItem[size];
            }
        };
    }

    /** A tracked parcel of an order: the carrier, its tracking number and tracking page. */
    public static class Fulfillment implements Parcelable {
        public String trackingCompany;
        public String trackingNumber;
        public String trackingUrl;

        public Fulfillment() {
        }

        /**
         * The three tracking strings are read in the order writeToParcel writes them: carrier,
         * number, page.
         */
        protected Fulfillment(Parcel in) {
            trackingCompany = in.readString();
            trackingNumber = in.readString();
            trackingUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(trackingCompany);
            dest.writeString(trackingNumber);
            dest.writeString(trackingUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Fulfillment> CREATOR = new Creator<Fulfillment>() {
            @Override
            public Fulfillment createFromParcel(Parcel in) {
                return new Fulfillment(in);
            }

            @Override
            public Fulfillment[] newArray(int size) {
                return new Fulfillment[size];
            }
        };
    }
}
