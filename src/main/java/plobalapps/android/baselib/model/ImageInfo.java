/*
 * Holds a product or variant image: URL, id and media type. It can be passed as a Parcelable or
 * stored through Java serialization. type has no setter, so a new instance has a null type, and a
 * type is only present when it comes from a parcel or a deserialised copy.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** An image of a product or variant. */
public class ImageInfo implements Parcelable, Serializable {

    /**
     * A fixed id keeps stored copies readable across class changes.
     */
    private static final long serialVersionUID = 1L;

    /** The image URL. */
    private String src;
    private String imageId;
    /** The media type; null for a plain image. */
    private String type;

    public ImageInfo() {
    }

    /**
     * The order matches writeToParcel: src, imageId, type.
     */
    protected ImageInfo(Parcel in) {
        src = in.readString();
        imageId = in.readString();
        type = in.readString();
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeString(imageId);
        dest.writeString(type);
    }

    /**
     * Found by name by the Parcelable framework to rebuild images.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
