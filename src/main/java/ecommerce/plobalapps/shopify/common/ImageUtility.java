package ecommerce.plobalapps.shopify.common;

import android.text.TextUtils;

/** Image URLs of the shop's CDN. */
public class ImageUtility {

    /**
     * The CDN's sized copy of an image: width and height (0 or less leaves that side free), an
     * optional crop ("crop_top") and scale ("2x") go before the file extension, so
     * "a.png?v=1" with 200, 300, "crop_top", "" gives "a_200x300_crop_top.png?v=1". An empty URL,
     * or one without an extension, is answered as it is.
     */
    public static String getSizedImageUrl(String url, int width, int height, String crop, String scale) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return url;
        }
        String size = "_" + (width > 0 ? width : "") + "x" + (height > 0 ? height : "")
                + (TextUtils.isEmpty(crop) ? "" : "_" + crop)
                + (TextUtils.isEmpty(scale) ? "" : "@" + scale);
        return path.substring(0, dot) + size + url.substring(dot);
    }
}
