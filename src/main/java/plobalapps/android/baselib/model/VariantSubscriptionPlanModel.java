package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** The selling (subscription) plan of a variant; callers only test whether a variant has one. */
public class VariantSubscriptionPlanModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public VariantSubscriptionPlanModel() {
    }

    protected VariantSubscriptionPlanModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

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
