package ecommerce.plobalapps.shopify.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;

/** Reads products and images out of the texts the library stores and the shop answers. */
public class ImageParser {
    private final Context context;

    public ImageParser(Context context) {
        this.context = context;
    }

    /**
     * The products of a stored list (the Gson text of an ArrayList of ProductModel); an empty
     * list for an empty text. sourceScreen names the screen that shows them.
     */
    public ArrayList<ProductModel> parseProducts(String json, String sourceScreen) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<ProductModel> products = new Gson().fromJson(json, new TypeToken<ArrayList<ProductModel>>() {
        }.getType());
        return products != null ? products : new ArrayList<>();
    }

    /** An image of the shop's Admin API ({"id", "src", ...}), or null when it has no src. */
    public ImageInfo parseImage(JSONObject image) {
        String src = image.optString("src");
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setSrc(parse(context, src));
        imageInfo.setImageId(image.optString("id"));
        return imageInfo;
    }

    /** The image URL to load: a scheme-relative URL ("//host/...") gets https. */
    public String parse(Context context, String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    /** How much later "to" is than "from", in unit (negative when it is earlier). */
    public static long getDateDifference(Date from, Date to, TimeUnit unit) {
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }
}
