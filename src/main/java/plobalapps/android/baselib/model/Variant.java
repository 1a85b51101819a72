/*
 * A product variant that can travel in a Parcel and through Java serialization, holding its id,
 * title, prices, discount, stock, option values, images and an optional selling plan. The Parcel
 * constructor and writeToParcel handle the fields in the same order. Options, images and the plan
 * are nested parcelables rebuilt through their own CREATORs or class loader. quantity limits a
 * purchase only when quantityCheck is true.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/** One variant of a product: its id, prices, stock and chosen option values. */
public class Variant implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized variants, and the products that hold them,
     * readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String variants_Id;
    private String title;
    /**
     * Prices are floats, so amounts are stored only to float precision.
     */
    private float price;
    /** The compare-at price; 0 when there is none. */
    private float original_price;
    /** The discount in percent of the original price. */
    private float total_discount;
    /** The quantity in stock. */
    private int quantity;
    /** True when the stock is tracked, so quantity limits what can be bought. */
    private boolean quantityCheck;
    /** One entry per product option; each entry's name is the value this variant has. */
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoArrayList;
    /** The variant's selling (subscription) plan; null when it has none. */
    private VariantSubscriptionPlanModel variantSubscriptionPlanModel;

    public Variant() {
    }

    @SuppressWarnings("deprecation") // their typed replacements need API 33
    protected Variant(Parcel in) {
        variants_Id = in.readString();
        title = in.readString();
        price = in.readFloat();
        original_price = in.readFloat();
        total_discount = in.readFloat();
        quantity = in.readInt();
        // The stock flag is parcelled as one byte; any non-zero byte reads back as true.
        quantityCheck = in.readByte() != 0;
        // A null option list written by writeTypedList reads back as null through
        // createTypedArrayList.
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
        // A variant without a plan was written as a null parcelable and reads back with a null
        // plan.
        variantSubscriptionPlanModel = in.readParcelable(VariantSubscriptionPlanModel.class.getClassLoader());
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    /**
     * The percentage is stored as given and not computed here; with an original price of 100 and a
     * price of 75 the caller would set 25.
     */
    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * When this is false, quantity does not limit what can be bought.
     */
    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    /**
     * For options Size [S, M] and Color [Red], the variant M / Red holds two entries named "M" and
     * "Red".
     */
    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public VariantSubscriptionPlanModel getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public void setVariantSubscriptionPlanModel(VariantSubscriptionPlanModel variantSubscriptionPlanModel) {
        this.variantSubscriptionPlanModel = variantSubscriptionPlanModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeString(title);
        dest.writeFloat(price);
        dest.writeFloat(original_price);
        dest.writeFloat(total_discount);
        dest.writeInt(quantity);
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeTypedList(optionList);
        dest.writeTypedList(imageInfoArrayList);
        // Flags are passed through so the nested plan is written under the same flags as the
        // variant.
        dest.writeParcelable(variantSubscriptionPlanModel, flags);
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
