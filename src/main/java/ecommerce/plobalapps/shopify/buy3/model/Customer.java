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
        public ArrayList<String> lineItems = new ArrayList<>();

        public Order() {
        }

        protected Order(Parcel in) {
            id = in.readString();
            orderNumber = in.readString();
            long date = in.readLong();
            orderDate = date == Long.MIN_VALUE ? null : new Date(date);
            currencyCode = in.readString();
            String total = in.readString();
            totalPrice = total == null ? null : new BigDecimal(total);
            fulfillmentStatus = in.readString();
            lineItems = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(orderNumber);
            dest.writeLong(orderDate == null ? Long.MIN_VALUE : orderDate.getTime());
            dest.writeString(currencyCode);
            dest.writeString(totalPrice == null ? null : totalPrice.toPlainString());
            dest.writeString(fulfillmentStatus);
            dest.writeStringList(lineItems);
        }

        @Override
        public int describeContents() {
            return 0;
        }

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
}
