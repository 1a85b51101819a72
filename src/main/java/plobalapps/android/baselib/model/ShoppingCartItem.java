/*
 * A Parcelable line of the shopping cart that carries the product, the chosen variant, the
 * quantity, the selling plan and the line properties. The Parcel constructor reads the fields in
 * the same order writeToParcel writes them. The properties map is parcelled by a pair of private
 * helpers that write a count, then key and value strings, and read them back into an ordered map.
 * CREATOR rebuilds cart lines from that layout.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/** A line of the cart: a product, the chosen variant and the quantity. */
public class ShoppingCartItem implements Parcelable {

    /**
     * The whole product is parcelled with the line, including its variants, so the variant index
     * can be resolved after unparcelling.
     */
    private ProductModel product;
    private int quantity;
    /** The quantity in stock; -1 when unknown. */
    private int availQuantity;
    /** The index of the chosen variant in the product's variant list. */
    private int variantIndex;
    /**
     * The chosen variant's id, kept next to the index so the variant can be matched by id as well
     * as by position.
     */
    private String variant_id;
    /** "1" when the product is sold by subscription only, else "0". */
    private String subscriptionOnly;
    /** The chosen selling plan; "" for a one-time purchase. */
    private String selling_plan_id;
    /** The chosen selling plan's price details as JSON text (with "price"). */
    private String subscriptionString;
    /** The line item properties. */
    private LinkedHashMap<String, String> customAttributes;
    /** 1 when the cart line has a discount allocation, else 0. */
    private int has_discount_allocation;
    private boolean availableForSale;

    public ShoppingCartItem() {
    }

    /**
     * The read order must match writeToParcel field for field; inserting a field in only one of
     * the two shifts every later read.
     */
    @SuppressWarnings("deprecation") // their typed replacements need API 33
    protected ShoppingCartItem(Parcel in) {
        product = in.readParcelable(ProductModel.class.getClassLoader());
        quantity = in.readInt();
        availQuantity = in.readInt();
        variantIndex = in.readInt();
        variant_id = in.readString();
        subscriptionOnly = in.readString();
        selling_plan_id = in.readString();
        subscriptionString = in.readString();
        // The property map uses the custom count-prefixed layout from writeStringMap, so it is
        // read with readStringMap rather than a Parcel map method.
        customAttributes = readStringMap(in);
        has_discount_allocation = in.readInt();
        availableForSale = in.readByte() != 0;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAvailQuantity(int availQuantity) {
        this.availQuantity = availQuantity;
    }

    /**
     * The setter does not check the range; an index past the end of the product's variant list
     * fails only when the variant is looked up.
     */
    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public int getHas_discount_allocation() {
        return has_discount_allocation;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeInt(quantity);
        dest.writeInt(availQuantity);
        dest.writeInt(variantIndex);
        dest.writeString(variant_id);
        dest.writeString(subscriptionOnly);
        dest.writeString(selling_plan_id);
        dest.writeString(subscriptionString);
        writeStringMap(dest, customAttributes);
        dest.writeInt(has_discount_allocation);
        dest.writeByte((byte) (availableForSale ? 1 : 0));
    }

    /**
     * Writes the map as a count followed by key and value pairs; for example
     * {"Gift":"yes","Note":"hi"} becomes 2, "Gift", "yes", "Note", "hi".
     */
    private static void writeStringMap(Parcel dest, LinkedHashMap<String, String> map) {
        // A null map is written as the count -1 so the reader can return null instead of an empty
        // map.
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        // An empty map writes 0 and reads back as an empty map, not null.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Rebuilds the map written by writeStringMap in a LinkedHashMap, so the properties come back
     * in the order they were written.
     */
    private static LinkedHashMap<String, String> readStringMap(Parcel in) {
        int size = in.readInt();
        // Any negative count stands for the null map written as -1.
        if (size < 0) {
            return null;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates the arguments left to right, so the key string is read before its
            // value, matching the write order.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    /**
     * Android uses this field by the name CREATOR to rebuild cart lines, including the nested
     * product through its own CREATOR.
     */
    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };
}
