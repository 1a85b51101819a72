/*
 * Holds a shop collection with an optional tree of subcollections, which are CategoryModels as
 * well. The parcel form nests them: writeToParcel writes the child list with writeTypedList, and
 * reading it back calls this class's CREATOR for each child, so a whole tree is sent at once. tags
 * can be set but has no getter here.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A collection (category) of the shop. */
public class CategoryModel implements Parcelable {

    private String category_id;
    private String category_name;
    private String handle;
    /** The sort order of the collection's products, e.g. "CREATED-DESC". */
    private String sortOrder;
    private String tags;
    /**
     * Stays null unless it comes from a parcel; there is no setter.
     */
    private ArrayList<CategoryModel> subCategories;

    public CategoryModel() {
    }

    protected CategoryModel(Parcel in) {
        category_id = in.readString();
        category_name = in.readString();
        handle = in.readString();
        sortOrder = in.readString();
        tags = in.readString();
        // Rebuilds each subcollection through CREATOR, going down the tree; a null list written on
        // the other side reads back as null.
        subCategories = in.createTypedArrayList(CategoryModel.CREATOR);
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Returns the list itself, so changes made by a caller show up in this model.
     */
    public ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(category_name);
        dest.writeString(handle);
        dest.writeString(sortOrder);
        dest.writeString(tags);
        // Must stay last to match the read order in the parcel constructor.
        dest.writeTypedList(subCategories);
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
