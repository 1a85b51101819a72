/*
 * Holds a product filter with all of its values and the ones chosen, both as lists of
 * FilterValueModel. In the parcel form each list is written with writeTypedList and read back
 * through FilterValueModel.CREATOR. values_selected_count is set on its own; nothing here derives
 * it from selectedValues, so whoever changes one must update the other.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A product filter (e.g. colour) with its values and the values chosen. */
public class FilterModel implements Parcelable {

    private String id;
    private ArrayList<FilterValueModel> values;
    private ArrayList<FilterValueModel> selectedValues;
    /**
     * A separate count that is not computed from selectedValues.
     */
    private int values_selected_count;

    /** The filter's name as shown, e.g. "Color". */
    private String label;

    public FilterModel() {
    }

    protected FilterModel(Parcel in) {
        id = in.readString();
        // Either list reads back as null if null was written.
        values = in.createTypedArrayList(FilterValueModel.CREATOR);
        selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
        label = in.readString();
    }

    public String getId() {
        return id;
    }

    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValues(ArrayList<FilterValueModel> values) {
        this.values = values;
    }

    public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor: id, values, selectedValues, count, label.
        dest.writeString(id);
        dest.writeTypedList(values);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
        dest.writeString(label);
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
