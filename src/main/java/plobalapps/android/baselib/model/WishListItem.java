/*
 * A Parcelable wishlist entry pairing a product with a flag for whether it is available on the
 * store. The Parcel constructor reads the product and then the flag, in the order writeToParcel
 * writes them, and CREATOR rebuilds entries from that layout.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A product kept in the wishlist. */
public class WishListItem implements Parcelable {

    private ProductModel product;
    /**
     * Set through its setter only; the class offers no getter for it.
     */
    private boolean isAvailable_onStore;

    public WishListItem() {
    }

    @SuppressWarnings("deprecation") // their typed replacements need API 33
    protected WishListItem(Parcel in) {
        // The product is rebuilt with its class loader and reads back as null if a null product
        // was written.
        product = in.readParcelable(ProductModel.class.getClassLoader());
        isAvailable_onStore = in.readByte() != 0;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public void setIsAvailable_onStore(boolean isAvailable_onStore) {
        this.isAvailable_onStore = isAvailable_onStore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole product is parcelled with the entry, so the entry's size grows with the
        // product's variants and images.
        dest.writeParcelable(product, flags);
        dest.writeByte((byte) (isAvailable_onStore ? 1 : 0));
    }

    public static final Creator<WishListItem> CREATOR = new Creator<WishListItem>() {
        @Override
        public WishListItem createFromParcel(Parcel in) {
            return new WishListItem(in);
        }

        @Override
        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
        }
    };
}
