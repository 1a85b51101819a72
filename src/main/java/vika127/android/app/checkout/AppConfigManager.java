package vika127.android.app.checkout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;

import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppFeatureHelper;
import vika127.android.app.R;
import vika127.android.app.orders.AddressFragment;
import vika127.android.app.orders.ProfileInfoFragment;

/** The app config as the screens read it, and the product helpers of the product screens. */
public class AppConfigManager {
    private static AppConfigManager instance;

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** The stored app-config document. */
    public JSONObject getAppDetails(Context context) {
        return AppFeatureHelper.readAppConfig(context);
    }

    /** The profile screen the profile feature's layout names: the addresses for layout 2, else the customer's details. */
    public Fragment createProfileFragment(Context context, JSONObject featureConfig) {
        String layout = featureConfig == null ? "" : featureConfig.optString("layout_id");
        if (layout.equals(context.getString(R.string.layout_id_profile_2))) {
            return new AddressFragment();
        }
        return new ProfileInfoFragment();
    }

    /** The bitmap cut to the largest circle it holds. */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /** The product's options, each with the values that still form a variant (see getDependentOptions). */
    public ArrayList<ProductOptions> getProductOptions(ProductModel product, ArrayList<Variant> variants,
                                                       String[] selected, ArrayList<ProductOptions> allOptions) {
        return dependentOptions(variants, allOptions, selected, true);
    }

    /**
     * The options in their order, each limited to the values that form a variant with the values
     * selected in the options before it, and to values in stock unless out-of-stock products show.
     */
    public ArrayList<ProductOptions> getDependentOptions(ProductModel product, ArrayList<ProductOptions> allOptions,
                                                         String[] selected, boolean showOutOfStock) {
        return dependentOptions(product.getVariantList(), allOptions, selected, showOutOfStock);
    }

    private static ArrayList<ProductOptions> dependentOptions(ArrayList<Variant> variants, ArrayList<ProductOptions> allOptions,
                                                              String[] selected, boolean showOutOfStock) {
        ArrayList<ProductOptions> options = new ArrayList<>();
        for (int i = 0; i < allOptions.size(); i++) {
            ArrayList<String> values = new ArrayList<>();
            for (String value : allOptions.get(i).getValues()) {
                for (Variant variant : variants) {
                    if (value.equals(valueOf(variant, i)) && matches(variant, selected, i)
                            && (showOutOfStock || !variant.isQuantityCheck() || variant.getQuantity() >= 1)) {
                        values.add(value);
                        break;
                    }
                }
            }
            ProductOptions option = new ProductOptions();
            option.setName(allOptions.get(i).getName());
            option.setValues(values);
            options.add(option);
        }
        return options;
    }

    /** Whether the variant has the selected values of the first count options (empty ones match). */
    private static boolean matches(Variant variant, String[] selected, int count) {
        for (int j = 0; j < count && selected != null && j < selected.length; j++) {
            if (!TextUtils.isEmpty(selected[j]) && !selected[j].equals(valueOf(variant, j))) {
                return false;
            }
        }
        return true;
    }

    /** The variant's value of option i: its option list holds the values as names. */
    private static String valueOf(Variant variant, int i) {
        ArrayList<ProductOptions> values = variant.getOptionList();
        return values != null && i < values.size() ? values.get(i).getName() : null;
    }

    /** The image of the first variant with the given leading option values; "" when none has one. */
    public String getVariantImageUrl(ProductModel product, String[] leadingValues) {
        for (Variant variant : product.getVariantList()) {
            ArrayList<ImageInfo> images = variant.getImageInfoArrayList();
            if (matches(variant, leadingValues, leadingValues.length) && images != null && !images.isEmpty()) {
                return images.get(0).getSrc();
            }
        }
        return "";
    }
}
