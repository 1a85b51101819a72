package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** A shop product as the screens and the store library pass it around (Bundles, Intents, Gson JSON). */
public class ProductModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String product_id;
    private String title;
    /** The title in the selected app language, when the language API has been called. */
    public String product_selected_lang_title;
    /** The description in the selected app language, when the language API has been called. */
    public String product_selected_lang_description;
    /** True once the translated title and description have been fetched. */
    public boolean language_api_called;
    private String description;
    private String productHandle;
    /** The product's web page on the shop. */
    private String productURL;
    private String product_type;
    /** The product's tags as one text. */
    private String tags;
    /** A cart line property name that is not sent to the checkout. */
    private String excludeProperties;
    /** The pagination cursor of this product in the list it was fetched with. */
    private String cursor;
    private String published_at;
    /** True when the product can only be bought with a selling plan. */
    private boolean subscriptionOnly;
    /** False when the product holds only list data and its details must be fetched. */
    private boolean isAllDetailsAvailable;
    /** The main image. */
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<Variant> variantList;
    private ArrayList<ProductOptions> optionList;

    /** The metafields fetched for the product, by "namespace.key". */
    private HashMap<String, String> metafields;

    public ProductModel() {
    }

    @SuppressWarnings("deprecation") // their typed replacements need API 33
    protected ProductModel(Parcel in) {
        product_id = in.readString();
        title = in.readString();
        product_selected_lang_title = in.readString();
        product_selected_lang_description = in.readString();
        language_api_called = in.readByte() != 0;
        description = in.readString();
        productHandle = in.readString();
        productURL = in.readString();
        product_type = in.readString();
        tags = in.readString();
        excludeProperties = in.readString();
        cursor = in.readString();
        published_at = in.readString();
        subscriptionOnly = in.readByte() != 0;
        isAllDetailsAvailable = in.readByte() != 0;
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        variantList = in.createTypedArrayList(Variant.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        metafields = (HashMap<String, String>) in.readSerializable();
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getTags() {
        return tags;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public String getCursor() {
        return cursor;
    }

    public String getPublished_at() {
        return published_at;
    }

    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    /** False for a product a list loaded with its default variant only. */
    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public HashMap<String, String> getMetafields() {
        return metafields;
    }

    public void setMetafields(HashMap<String, String> metafields) {
        this.metafields = metafields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(product_selected_lang_title);
        dest.writeString(product_selected_lang_description);
        dest.writeByte((byte) (language_api_called ? 1 : 0));
        dest.writeString(description);
        dest.writeString(productHandle);
        dest.writeString(productURL);
        dest.writeString(product_type);
        dest.writeString(tags);
        dest.writeString(excludeProperties);
        dest.writeString(cursor);
        dest.writeString(published_at);
        dest.writeByte((byte) (subscriptionOnly ? 1 : 0));
        dest.writeByte((byte) (isAllDetailsAvailable ? 1 : 0));
        dest.writeParcelable(imageInfo, flags);
        dest.writeTypedList(imageInfoList);
        dest.writeTypedList(variantList);
        dest.writeTypedList(optionList);
        dest.writeSerializable(metafields);
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
