/*
 * A Parcelable row of an order summary holding a name, a float amount, a sign flag and an extra
 * double amount. The Parcel constructor and writeToParcel handle the four fields in the same
 * order, and CREATOR rebuilds instances from that layout.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of an order summary (sub-total, discount, tax, ...). */
public class OrderDetailsItemModel implements Parcelable {

    private String name;
    /**
     * The amount is held as a float, so a value such as 19.99 is stored only to float precision.
     */
    private float amount;
    /** True when the amount adds to the total, false when it is taken off. */
    private boolean isAdd;
    private double extra_amount;

    public OrderDetailsItemModel() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: name, amount, flag byte, then extra
     * amount.
     */
    protected OrderDetailsItemModel(Parcel in) {
        name = in.readString();
        amount = in.readFloat();
        // The flag is parcelled as one byte; any non-zero value reads back as true.
        isAdd = in.readByte() != 0;
        extra_amount = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * With isAdd false, a row with amount 5 is meant to lower the total by 5 rather than raise it.
     */
    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setExtra_amount(double extra_amount) {
        this.extra_amount = extra_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeFloat(amount);
        dest.writeByte((byte) (isAdd ? 1 : 0));
        dest.writeDouble(extra_amount);
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
}
