/*
 * A Parcelable description of one block of a dynamic screen, passed between Android components.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR calls that constructor when a parcel is unpacked. Child blocks and products are nested
 * parcelables, so a staggered block parcels its whole tree of child blocks recursively. limit and
 * originalLimit are kept apart so a block can show fewer items than it was configured for.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** One block of a dynamic screen layout (banners, products, a collection, ...). */
public class LayoutModel implements Parcelable {

    private String id;
    private String type;
    private String layout_id;
    private String name;
    private String url;
    private int position;
    /** The number of items shown, capped by the items loaded. */
    private int limit;
    /** The limit as configured. */
    private int originalLimit;
    private boolean cache_disabled;
    /** The block's items (banners). */
    private ArrayList<?> list;
    /** The slide time of a banner block. */
    private String timer;
    /** The child blocks of a staggered block. */
    private ArrayList<LayoutModel> layoutModels;
    private ArrayList<ProductModel> productModel;
    /** The end point of a LimeSpot block. */
    private String extra_details;
    private CategoryModel categoryModel;

    public LayoutModel() {
    }

    /**
     * Any field added here must be read at the same position writeToParcel writes it; otherwise
     * every field after it reads the wrong bytes.
     */
    @SuppressWarnings("deprecation") // their typed replacements need API 33
    protected LayoutModel(Parcel in) {
        id = in.readString();
        type = in.readString();
        layout_id = in.readString();
        name = in.readString();
        url = in.readString();
        position = in.readInt();
        limit = in.readInt();
        originalLimit = in.readInt();
        cache_disabled = in.readByte() != 0;
        // The element type of the list is unknown, so it is read with this class's loader; a null
        // list written by writeList comes back as null, not as an empty list.
        list = in.readArrayList(LayoutModel.class.getClassLoader());
        timer = in.readString();
        // Each child block is rebuilt through this class's own CREATOR, so nested blocks are read
        // recursively to any depth.
        layoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
        extra_details = in.readString();
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * The setter does not cap the value; the caller keeps it no larger than the items loaded, for
     * example 6 when 10 are configured in originalLimit but only 6 items arrived.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public ArrayList<?> getList() {
        return list;
    }

    public void setList(ArrayList<?> list) {
        this.list = list;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(layout_id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(position);
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeByte((byte) (cache_disabled ? 1 : 0));
        // writeList writes each element with writeValue, so the elements must be types a Parcel
        // can hold, such as Parcelable or String; any other type throws a RuntimeException.
        dest.writeList(list);
        dest.writeString(timer);
        dest.writeTypedList(layoutModels);
        dest.writeTypedList(productModel);
        dest.writeString(extra_details);
        // The incoming flags are passed on so the nested category is written under the same write
        // flags as this block.
        dest.writeParcelable(categoryModel, flags);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling, so renaming it
     * breaks reading.
     */
    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };
}
