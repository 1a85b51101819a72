/*
 * Holds one value a filter offers, with its input and a required flag. It travels as a Parcelable.
 * required has no setter, so it is false unless it comes from a parcel.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One value of a product filter. */
public class FilterValueModel implements Parcelable {

    private String id;
    private String value;
    /** The Storefront filter input for this value, as JSON text. */
    private String input_type;
    private boolean required;

    public FilterValueModel() {
    }

    protected FilterValueModel(Parcel in) {
        id = in.readString();
        value = in.readString();
        input_type = in.readString();
        // The boolean travels as a byte, and any nonzero byte reads as true.
        required = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getInput_type() {
        return input_type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep the order in step with the parcel constructor.
        dest.writeString(id);
        dest.writeString(value);
        dest.writeString(input_type);
        // Written as 1 or 0 to match the byte test on read.
        dest.writeByte((byte) (required ? 1 : 0));
    }

    public static final Creator<FilterValueModel> CREATOR = new Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel in) {
            return new FilterValueModel(in);
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };
}
