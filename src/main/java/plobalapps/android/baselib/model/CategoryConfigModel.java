/*
 * Holds no fields, so writing it to a parcel writes nothing, and reading one back always gives an
 * empty instance; a new setting needs a field plus matching read and write code.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The theme settings of the category screen. */
public class CategoryConfigModel implements Parcelable {

    public CategoryConfigModel() {
    }

    protected CategoryConfigModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CategoryConfigModel> CREATOR = new Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel in) {
            return new CategoryConfigModel(in);
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            return new CategoryConfigModel[size];
        }
    };
}
