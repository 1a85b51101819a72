package ecommerce.plobalapps.shopify.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;

/**
 * The app's local store: the cart, the wishlist, the recently viewed products and a cache of JSON
 * texts by key. Items and products are kept as their Gson text. A cart line is one variant with
 * one selling plan.
 */
public class CartDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE = "cart.db";
    private static final String CART = "cart";
    private static final String WISHLIST = "wishlist";
    private static final String RECENTLY_VIEWED = "recently_viewed";
    private static final String CACHE = "cache";
    private static final String LINE = "variant_id = ? AND selling_plan_id = ?";

    private final Context context;
    private final Gson gson = new Gson();

    public CartDatabaseHelper(Context context) {
        super(context, DATABASE, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CART + " (id INTEGER PRIMARY KEY AUTOINCREMENT, variant_id TEXT NOT NULL,"
                + " selling_plan_id TEXT NOT NULL, item TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + WISHLIST + " (product_id TEXT PRIMARY KEY, product TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + RECENTLY_VIEWED + " (product_id TEXT PRIMARY KEY, product TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + CACHE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The cache of JSON texts: one table, reached under several names.

    public void putValue(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", json);
        getWritableDatabase().insertWithOnConflict(CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The text stored under key, or "" when none is. */
    public String getValue(String key) {
        try (Cursor cursor = getReadableDatabase().query(CACHE, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }

    public void saveProductsJson(String layoutId, String json) {
        putValue(layoutId, json);
    }

    public String getProductsJson(String layoutId) {
        return getValue(layoutId);
    }

    public void saveLayoutProducts(String layoutId, String json) {
        putValue(layoutId, json);
    }

    public String getLayoutProducts(String layoutId) {
        return getValue(layoutId);
    }

    public String getProductsData(String key) {
        return getValue(key);
    }

    // The cart.

    /**
     * Adds quantity of the item's variant to its cart line, or makes the line. Answers the
     * variant's id, or the no_quantity text when the line would hold more than the variant has in
     * stock; then nothing changes. On success the item carries the line's new quantity.
     */
    public String addCartItem(ShoppingCartItem item, int quantity) {
        ShoppingCartItem line = findLine(item);
        int total = quantity + (line != null ? line.getQuantity() : 0);
        return storeLine(item, total);
    }

    public String addItem(ShoppingCartItem item, int quantity) {
        return addCartItem(item, quantity);
    }

    /**
     * Sets the line of the item's variant and the given selling plan to the item's quantity,
     * under the same stock rule as addCartItem. index is the line's place in the cart the caller
     * shows; the line is found by its variant and selling plan.
     */
    public String updateCartItem(ShoppingCartItem item, int index, String sellingPlanId, int hasDiscountAllocation) {
        item.setSelling_plan_id(sellingPlanId);
        return storeLine(item, item.getQuantity());
    }

    public void deleteCartItem(ShoppingCartItem item) {
        getWritableDatabase().delete(CART, LINE, lineArgs(item));
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(CART, new String[]{"item"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), ShoppingCartItem.class));
            }
        }
        return items;
    }

    /** Empties the cart; true when that worked. */
    public boolean clearCart() {
        getWritableDatabase().delete(CART, null, null);
        return true;
    }

    public void clearCartItems() {
        clearCart();
    }

    public boolean deleteAllItems() {
        return clearCart();
    }

    private String storeLine(ShoppingCartItem item, int quantity) {
        if (item.getSelling_plan_id() == null) {
            item.setSelling_plan_id("");
        }
        Variant variant = variantOf(item);
        if (variant != null && variant.isQuantityCheck() && quantity > variant.getQuantity()) {
            return context.getString(R.string.no_quantity);
        }
        item.setQuantity(quantity);
        ContentValues values = new ContentValues();
        values.put("variant_id", item.getVariant_id());
        values.put("selling_plan_id", item.getSelling_plan_id());
        values.put("item", gson.toJson(item));
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(CART, values, LINE, lineArgs(item)) == 0) {
            db.insert(CART, null, values);
        }
        return item.getVariant_id();
    }

    private ShoppingCartItem findLine(ShoppingCartItem item) {
        try (Cursor cursor = getReadableDatabase().query(CART, new String[]{"item"}, LINE, lineArgs(item),
                null, null, null)) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), ShoppingCartItem.class) : null;
        }
    }

    private static String[] lineArgs(ShoppingCartItem item) {
        String plan = item.getSelling_plan_id();
        return new String[]{item.getVariant_id(), plan == null ? "" : plan};
    }

    private static Variant variantOf(ShoppingCartItem item) {
        ProductModel product = item.getProduct();
        if (product == null || product.getVariantList() == null) {
            return null;
        }
        for (Variant variant : product.getVariantList()) {
            if (TextUtils.equals(variant.getVariants_Id(), item.getVariant_id())) {
                return variant;
            }
        }
        return null;
    }

    // The wishlist.

    public void addWishListItem(String productId, String productJson) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("product", productJson);
        getWritableDatabase().insertWithOnConflict(WISHLIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeWishListItem(String productId) {
        getWritableDatabase().delete(WISHLIST, "product_id = ?", new String[]{productId});
    }

    public ArrayList<WishListItem> getWishListItems() {
        ArrayList<WishListItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(WISHLIST, new String[]{"product"}, null, null, null, null,
                "rowid")) {
            while (cursor.moveToNext()) {
                WishListItem item = new WishListItem();
                item.setProduct(gson.fromJson(cursor.getString(0), ProductModel.class));
                item.setIsAvailable_onStore(true);
                items.add(item);
            }
        }
        return items;
    }

    public void clearWishList() {
        getWritableDatabase().delete(WISHLIST, null, null);
    }

    public void clearWishlistItems() {
        clearWishList();
    }

    public void clearRecentlyViewedItems() {
        getWritableDatabase().delete(RECENTLY_VIEWED, null, null);
    }
}
