/*
 * Holds a banner's link type, id, name and image URL as strings, all readable and settable. It can
 * be passed as a Parcelable: the parcel constructor and writeToParcel handle the four strings in
 * the same order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A banner or promo of a layout block. */
public class BannerModel implements Parcelable {

    /** What the banner links to: category, product, webview, feature_link, ... */
    private String type_of_banner;
    private String banner_id;
    private String banner_name;

    /** The URL of the banner's image. */
    private String banner_image;

    public BannerModel() {
    }

    /**
     * The order matches writeToParcel: type, id, name, image.
     */
    protected BannerModel(Parcel in) {
        type_of_banner = in.readString();
        banner_id = in.readString();
        banner_name = in.readString();
        banner_image = in.readString();
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the constructor would mix up the fields on the
        // receiving side.
        dest.writeString(type_of_banner);
        dest.writeString(banner_id);
        dest.writeString(banner_name);
        dest.writeString(banner_image);
    }

    /**
     * Looked up by name by the Parcelable framework to rebuild banners.
     */
    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
