/*
 * A product option, or a variant's chosen value, that can travel in a Parcel and through Java
 * serialization. It holds a name and a list of values, each with a translated form. Both the
 * Parcel constructor and writeToParcel handle the four fields as name, values, translated name,
 * translated values, and CREATOR rebuilds instances from that order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/** A product option (name and values), or, in a variant's option list, the value the variant has (in name). */
public class ProductOptions implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized options readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<String> values;
    private String translated_name;
    private ArrayList<String> translated_values;

    public ProductOptions() {
    }

    protected ProductOptions(Parcel in) {
        name = in.readString();
        // createStringArrayList returns null when a null list was written, so a missing values
        // list stays null after the round trip.
        values = in.createStringArrayList();
        translated_name = in.readString();
        translated_values = in.createStringArrayList();
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * The class has no setter for the translated fields, so a new instance keeps them null until
     * they are filled from a parcel or by other means.
     */
    public String getTranslated_name() {
        return translated_name;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(values);
        dest.writeString(translated_name);
        dest.writeStringList(translated_values);
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            return new ProductOptions(in);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
