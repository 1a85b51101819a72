/*
 * A selling plan attached to a variant, kept as three strings that can travel in a Parcel and
 * through Java serialization. The Parcel constructor and writeToParcel handle id, name and price
 * details in the same order, and CREATOR rebuilds instances from a parcel. The id and price text
 * have the same names as the fields of a cart line, so a chosen plan's values can be stored on the
 * line as they are.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The selling (subscription) plan of a variant: its id (the number of its gid), name and the
 * variant's price details under it as JSON text (with "price"), as a cart line carries them.
 */
public class VariantSubscriptionPlanModel implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized plans, and the variants that hold them, readable
     * while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is held as text, not parsed, so it is compared and sent as a string.
     */
    private String selling_plan_id;
    private String selling_plan_name;
    /**
     * The price details stay unparsed JSON text; readers parse it themselves to get the "price"
     * entry.
     */
    private String subscriptionString;

    public VariantSubscriptionPlanModel() {
    }

    /**
     * The read order id, name, details must match writeToParcel, since all three are strings and a
     * mismatch would swap values without an error.
     */
    protected VariantSubscriptionPlanModel(Parcel in) {
        selling_plan_id = in.readString();
        selling_plan_name = in.readString();
        subscriptionString = in.readString();
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selling_plan_id);
        dest.writeString(selling_plan_name);
        dest.writeString(subscriptionString);
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding a plan nested inside a variant.
     */
    public static final Creator<VariantSubscriptionPlanModel> CREATOR = new Creator<VariantSubscriptionPlanModel>() {
        @Override
        public VariantSubscriptionPlanModel createFromParcel(Parcel in) {
            return new VariantSubscriptionPlanModel(in);
        }

        @Override
        public VariantSubscriptionPlanModel[] newArray(int size) {
            return new VariantSubscriptionPlanModel[size];
        }
    };
}
