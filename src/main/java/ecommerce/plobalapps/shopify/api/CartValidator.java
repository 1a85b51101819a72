/*
 * Checks a list of shopping cart items against live store data and reports the result to a
 * Messenger. validate picks one of three paths: with a non-null config it posts product and
 * variant ids to a validation endpoint and matches the returned products; for the buy-now tag it
 * creates a new cart through CartCreateRequest on a GraphClient; otherwise it syncs the SDK's
 * stored cart through CartSyncTask and matches the returned cart entries. These paths finish by
 * building CartLineItem lists and calling sendSuccess, which stores them on the shared SDKUtility
 * and sends the checkout URL. The alternative is sendFailure, whose message text depends on the
 * error code, the tag, connectivity and the inStock flag. Results arrive asynchronously, so
 * validate returns before any message is sent.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.cart.CartCreateRequest;
import ecommerce.plobalapps.shopify.config.CartValidationRequest;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.model.cart.CartEntry;
import ecommerce.plobalapps.shopify.model.cart.CartLineItem;
import ecommerce.plobalapps.shopify.model.cart.CartResponse;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.network.NetworkUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class CartValidator {

    private Messenger messenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    private String tag;
    /**
     * Starts true and is set to false in this class when a created cart fails or a matched cart
     * entry reports it is out of stock. Only sendFailure reads it, to choose between the two
     * buy-now quantity messages. Nothing in this class sets it back to true, so a reused instance
     * keeps a false value.
     */
    boolean inStock = true;
    /**
     * The what code put on every reply Message, so the receiving handler can tell validation
     * replies apart.
     */
    private int messageWhat = 0;
    /**
     * The caller's list, used by reference: buildLineItemsFromProducts calls setProduct on its
     * items, so those changes are visible to the caller.
     */
    private ArrayList<ShoppingCartItem> cartItems;

    /**
     * Selects the path in validate: null means cart-based validation; otherwise it must hold a
     * "url" string for the validation endpoint.
     */
    private JSONObject config = null;

    /**
     * A null or empty tag is normalised to an empty string, so the equalsIgnoreCase and isEmpty
     * checks on tag later in the class never see null.
     */
    public CartValidator(int what, Messenger messenger, Context context, ArrayList<ShoppingCartItem> cartItems, JSONObject auth_config, String tag) {
        messageWhat = what;
        this.messenger = messenger;
        this.context = context;
        this.cartItems = cartItems;
        config = auth_config;
        sdkUtility = SDKUtility.getInstance(context);
        this.tag=tag;
        if(TextUtils.isEmpty(tag)){
            this.tag="";
        }
    }

    public void validate() {
        Utility utility = Utility.getInstance(context);
        // Without both SDK credentials nothing can be checked, so the cart is reported valid with
        // no line items and an empty checkout URL. sendSuccess leaves SDKUtility.CartLineItemList
        // unchanged when the list is null.
        if (TextUtils.isEmpty(utility.get_Sdk_api_key()) || TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
            sendSuccess(null, "");
            return;
        }
        if(config==null) {
            ArrayList<ShoppingCartItem> items = new ArrayList<>();
            Set<String> variantIds = new HashSet<>(); //list of variants
            for(int i=0; i<cartItems.size(); i++) {
                ShoppingCartItem cartItem = cartItems.get(i);
                ProductModel product = cartItem.getProduct();
                String cartVariantId = cartItem.getVariant_id();
                variantIds.add(cartVariantId);
                LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                items.add(cartItem);
                LinkedHashMap<String, String> cartItemProperties = cartItem.getCustomAttributes();
                boolean hasExcludePropertyKey = false;
                // Each product carries at most one excluded attribute name, matched against
                // attribute keys ignoring case. For example, an exclude value of Gift_Note turns
                // {gift_note=hi, size=M} into {size=M}. When no key matches, the original map is
                // used unchanged.
                if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                    String property = product.getExcludeProperties();
                    for (Map.Entry<String, String> entry : cartItemProperties.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        boolean containsExcludeProperty = property.equalsIgnoreCase(key);
                        if (!containsExcludeProperty) properties.put(key, value);
                        else hasExcludePropertyKey = true;
                    }
                }
                LinkedHashMap<String, String> attributes = hasExcludePropertyKey ? properties : cartItemProperties;
                try {
                    // pa_linked_products holds a JSON array of objects with a variant_id. A
                    // malformed value is swallowed by the empty catch, so that item simply adds no
                    // linked ids.
                    if (attributes != null && attributes.containsKey("pa_linked_products")) {
                        String ids = attributes.get("pa_linked_products");
                        JSONArray variants = new JSONArray(ids);
                        for (int p = 0; p < variants.length(); p++) {
                            String variantId = variants.getJSONObject(p).getString("variant_id");
                            if(!TextUtils.isEmpty(variantId)){
                                variantIds.add(variantId);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            String variantIdsFlatten = TextUtils.join(",", variantIds);
            // Buy-now creates a fresh cart from just these items instead of touching the stored
            // SDK cart.
            if(tag.equalsIgnoreCase(context.getString(R.string.tag_buy_now))) {
                createCart(cartItems);
            } else {
                ArrayList<ShoppingCartItem> nonCartItems = new ArrayList<>();
                // When the passed list and the stored SDK cart differ in size, each item is looked
                // up in the stored cart to find the ones it lacks. When the sizes are equal, the
                // whole list is synced without a per-item check.
                if (cartItems.size() != sdkUtility.getCart().entries.size()) {
                    for (int i = 0; i < cartItems.size(); i++) {
                        ShoppingCartItem cartItem = cartItems.get(i);
                        boolean isAvailable = false;
                        for (int j = 0; j < sdkUtility.getCart().entries.size(); j++) {
                            String variantId = sdkUtility.getCart().entries.get(j).variantId.replace("gid://shopify/ProductVariant/", "");
                            String sellingPlanId = sdkUtility.getCart().entries.get(j).sellingPlanId.replace("gid://shopify/SellingPlan/", "");
                            if (cartItem.getVariant_id().equals(variantId) && cartItem.getSelling_plan_id().equals(sellingPlanId)) {
                                isAvailable = true;
                                break;
                            }
                        }
                        if (!isAvailable) nonCartItems.add(cartItem);
                    }
                    // Only the missing items are added. The callback then validates the full
                    // cartItems list against the cart returned by the add.
                    if (nonCartItems.size() > 0) {
                        new CartSyncTask(context).addToCart(nonCartItems, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                final CartResponse cart = (CartResponse) result;
                                buildLineItemsFromCart(cartItems, cart.entries, cart.checkoutUrl);
                            }

                            @Override
                            public void onTaskFailed(Object errors) {
                                // Any CartSyncTask failure is reported as -1000, the
                                // unavailable-items code, not as a generic validation failure.
                                sendFailure(-1000);
                            }
                        });
                    } else {
                        // Sizes differ but every item was found in the stored cart, so a full sync
                        // is done instead of an add.
                        new CartSyncTask(context).syncCart(cartItems, true, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                CartResponse cart = (CartResponse) result;
                                buildLineItemsFromCart(cartItems, cart.entries, cart.checkoutUrl);
                            }

                            @Override
                            public void onTaskFailed(Object errors) {
                                sendFailure(-1000);
                            }
                        });
                    }
                } else {
                    new CartSyncTask(context).syncCart(cartItems, true, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {
                            CartResponse cart = (CartResponse) result;
                            buildLineItemsFromCart(cartItems, cart.entries, cart.checkoutUrl);
                        }

                        @Override
                        public void onTaskFailed(Object errors) {
                            sendFailure(-1000);
                        }
                    });
                }
            }
        } else {
            // Endpoint path: the request payload is a JSON array with one {product_id, variant_id}
            // object per cart item, plus the linked-product objects stored on that item.
            try {
                final ArrayList<ShoppingCartItem> items = new ArrayList<>();
                JSONArray ids = new JSONArray();

                    for (int i = 0; i < cartItems.size(); i++) {
                        JSONObject id = new JSONObject();
                        ShoppingCartItem cartItem = cartItems.get(i);
                        id.put("product_id", cartItem.getProduct().getProduct_id());
                        id.put("variant_id", cartItem.getVariant_id());
                        items.add(cartItem);
                        ProductModel product = cartItem.getProduct();
                        boolean hasExcludePropertyKey = false;
                        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                        LinkedHashMap<String, String> cartItemProperties = cartItem.getCustomAttributes();
                        if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                            String property = product.getExcludeProperties();
                            for (Map.Entry<String, String> entry : cartItemProperties.entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue();
                                boolean containsExcludeProperty = property.equalsIgnoreCase(key);
                                if (!containsExcludeProperty) properties.put(key, value);
                                else hasExcludePropertyKey = true;
                            }
                        }
                        LinkedHashMap<String, String> attributes = hasExcludePropertyKey ? properties : cartItemProperties;
                        try {
                            if (attributes != null && attributes.containsKey("pa_linked_products")) {
                                String linked_ids = attributes.get("pa_linked_products");
                                JSONArray linked_variants = new JSONArray(linked_ids);
                                for (int p = 0; p < linked_variants.length(); p++) {
                                    JSONObject linked_item = linked_variants.getJSONObject(p);
                                    // Linked objects are appended whole, exactly as stored in the
                                    // attribute, and only when their product_id is non-empty. They
                                    // go in before the item's own id object, which is added after
                                    // the loop.
                                    if(!TextUtils.isEmpty(linked_item.getString("product_id"))){
                                        ids.put(linked_item);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        ids.put(id);
                    }

                JSONObject data = new JSONObject();
                data.put("json_data", ids);
                // Throws a JSONException if config has no "url", which the outer catch turns into
                // -4000. Any {shop_url} placeholder in the URL is replaced with the store's
                // myshopify domain.
                String url = config.getString("url").replace("{shop_url}", AppConfig.appData.getMyshopify_domain());
                // The fetch runs on the io scheduler and results are delivered on the main thread,
                // so the line-item building and Messenger send that follow run on the main thread.
                new CartValidationRequest(context, url, data).fetchProducts()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
                    @Override
                    public void onNext(ArrayList<ProductModel> ids) {
                        handleProducts(ids);
                    }

                    // buildLineItemsFromProducts catches its own exceptions and reports them.
                    // Anything that still escapes here is only printed, and no reply is sent.
                    public void handleProducts(ArrayList<ProductModel> ids) {
                        try {
                            buildLineItemsFromProducts(items, ids);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // A failed request or response parse is reported as -4000, which reads
                            // as the generic validation-failed message when the device is online.
                            sendFailure(-4000);
                        }catch (Exception e1){}
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Exception e) {
                // Reached when building the payload throws, for example on a missing url key, so
                // the caller still gets a failure reply.
                sendFailure(-4000);
            }
        }
    }

    private void createCart(List<ShoppingCartItem> items) {
        // The created cart is the buy-now cart: the items are passed with an empty string and two
        // nulls for the remaining create arguments. The Single is converted to an Observable, run
        // on a new thread, and observed on the main thread.
        GraphClient client = SDKUtility.getNoCacheGraphClient();
        new CartCreateRequest(context, client)
                .create(items, "", null, null)
                .toObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        AppLogger.error("ShopifyCartCreateErr", e.getMessage());
                        try {
                                // Marks stock as lost before reporting, so a buy-now caller that
                                // is online sees no_longer_available_quantity instead of
                                // no_quantity.
                                inStock = false;
                            sendFailure(-1000);
                        }catch (Exception e1){}
                    }
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CartResponse cartResponse) {
                        handleCartResponse(cartResponse);

                    }
                    @Override
                    public void onComplete() {
                    }

                    public void handleCartResponse(CartResponse cart) {
                        AppLogger.info("ShopifyCart","CreateSuccess");
                        // A returned cart with more entries than requested items cannot be matched
                        // one to one, so it goes to buildLineItemsForCheckout, which checks totals
                        // instead. For example, one requested item with a returned cart of two
                        // entries takes this branch.
                        if(cart.entries.size() > items.size())
                        {
                            buildLineItemsForCheckout(cart.entries, cart.checkoutUrl, items);
                        } else {
                            buildLineItemsFromCart(cartItems, cart.entries, cart.checkoutUrl);
                        }
                    }
                });

    }

    /**
     * Matches each cart item to the products returned by the validation endpoint by product id,
     * then by variant id. A variant is accepted only when isQuantityCheck() is false. The first
     * item without an accepted variant stops the loop and fails validation. A linked product that
     * cannot be matched only drops its line item and does not fail validation.
     */
    private void buildLineItemsFromProducts(ArrayList<ShoppingCartItem> items, ArrayList<ProductModel> productList) {
        List<CartLineItem> lineItemList = new ArrayList<>();
        boolean allItemsFound = true;
        try {
            for (int i = 0; i < items.size(); i++) {
                ShoppingCartItem cartItem = items.get(i);
                LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                ProductModel product = cartItem.getProduct();
                LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                LinkedHashMap<String, String> cartItemProperties = cartItem.getCustomAttributes();
                boolean hasExcludePropertyKey = false;
                if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                    String property = product.getExcludeProperties();
                    for (Map.Entry<String, String> entry : cartItemProperties.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        boolean containsExcludeProperty = property.equalsIgnoreCase(key);
                        if (!containsExcludeProperty) attributes.put(key, value);
                        else hasExcludePropertyKey = true;
                    }
                }
                LinkedHashMap<String, String> itemProperties = hasExcludePropertyKey ? attributes : cartItemProperties;
                if (itemProperties != null && itemProperties.size() > 0) {
                    if (itemProperties.containsKey("pa_linked_products")) {
                        String ids = itemProperties.get("pa_linked_products");
                        // A malformed linked-products value throws here, and the outer catch
                        // reports -4000 for the whole cart.
                        JSONArray variants = new JSONArray(ids);
                        for (int p = 0; p < variants.length(); p++) {
                            JSONObject data = variants.getJSONObject(p);
                            String linked_product_id = data.getString("product_id");
                            String linked_variant_id = data.getString("variant_id");
                            for (int k = 0; k < productList.size(); k++) {
                                ProductModel fetchedProduct = productList.get(k);
                                if (fetchedProduct.getProduct_id().equals(linked_product_id)) {
                                    int quantity = cartItem.getQuantity();
                                    for (int j = 0; j < fetchedProduct.getVariantList().size(); j++) {
                                        Variant variant = fetchedProduct.getVariantList().get(j);
                                        if (linked_variant_id.equals(variant.getVariants_Id())) {
                                            if (!variant.isQuantityCheck()) {
                                                String variantID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", linked_variant_id).trim();
                                                // The linked line item takes the parent cart item's
                                                // quantity, the fetched product's titles and the
                                                // variant price, and has no properties. A price
                                                // BigDecimal cannot parse throws and ends in -4000.
                                                CartLineItem linkedLineItem = new CartLineItem(variantID, fetchedProduct.getProduct_id(), fetchedProduct.getTitle(), variant.getTitle(), quantity, null, new BigDecimal(variant.getPrice()), null, null);
                                                lineItemList.add(linkedLineItem);
                                                break;
                                            }
                                        }

                                    }


                                }
                            }
                        }
                    }

                    // hide_from_display and pa_linked_products are kept off the line item's
                    // properties; every other remaining attribute is copied over.
                    for (String key : itemProperties.keySet()) {
                        if (!key.equals("hide_from_display")) {
                            if (key != null && !key.equals("pa_linked_products"))
                                properties.put(key, itemProperties.get(key));
                        }
                    }

                }

                boolean variantMatched = false;
                for (int k = 0; k < productList.size(); k++) {
                    ProductModel fetchedProduct = productList.get(k);
                    if (fetchedProduct.getProduct_id().equals(product.getProduct_id())) {
                        String variant_id = cartItem.getVariant_id();
                        int quantity = cartItem.getQuantity();

                        for (int j = 0; j < fetchedProduct.getVariantList().size(); j++) {
                            Variant variant = fetchedProduct.getVariantList().get(j);
                            if (variant_id.equals(variant.getVariants_Id()) && !variant.isQuantityCheck()) {
                                String variantID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variant_id).trim();
                                // Replaces the item's product with the freshly fetched one, which
                                // changes the caller's list entry even if validation later fails.
                                cartItem.setProduct(fetchedProduct);
                                CartLineItem lineItem = new CartLineItem(variantID, fetchedProduct.getProduct_id(), fetchedProduct.getTitle(), variant.getTitle(), quantity, null, new BigDecimal(variant.getPrice()), null, properties);
                                lineItemList.add(lineItem);
                                variantMatched = true;
                                break;
                            }

                        }
                    }
                }
                if (!variantMatched) {
                    allItemsFound = false;
                    break;
                }
            }

            // An empty input list leaves lineItemList empty, so it is reported as -1000 rather
            // than success.
            if (allItemsFound && lineItemList.size() > 0) {
                sendSuccess(lineItemList, "");
            } else {
                sendFailure(-1000);
            }

        } catch (Exception e) {
            sendFailure(-4000);

        }
    }

    /**
     * Matches each cart item to an entry of a synced or created cart by stripped product id,
     * variant id and selling plan id. Unlike the product path, line items take the entry's
     * quantity, price and titles. An out-of-stock entry, or one holding less than the requested
     * quantity, still produces a line item but marks the whole result as failed. The checkout URL
     * passed in goes out with a successful reply.
     */
    private void buildLineItemsFromCart(ArrayList<ShoppingCartItem> items, List<CartEntry> entries, String checkoutUrl) {
        List<CartLineItem> lineItemList = new ArrayList<>();
        boolean allItemsFound = true;
        try {
            for (int i = 0; i < items.size(); i++) {
                ShoppingCartItem cartItem = items.get(i);
                LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                ProductModel product = cartItem.getProduct();
                LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                LinkedHashMap<String, String> cartItemProperties = cartItem.getCustomAttributes();
                boolean hasExcludePropertyKey = false;
                if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                    String property = product.getExcludeProperties();
                    for (Map.Entry<String, String> entry : cartItemProperties.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        boolean containsExcludeProperty = property.equalsIgnoreCase(key);
                        if (!containsExcludeProperty) attributes.put(key, value);
                        else hasExcludePropertyKey = true;
                    }
                }
                LinkedHashMap<String, String> itemProperties = hasExcludePropertyKey ? attributes : cartItemProperties;
                if (itemProperties != null && itemProperties.size() > 0) {
                    if (itemProperties.containsKey("pa_linked_products")) {
                        String ids = itemProperties.get("pa_linked_products");
                        JSONArray variants = new JSONArray(ids);
                        for (int p = 0; p < variants.length(); p++) {
                            JSONObject data = variants.getJSONObject(p);
                            String linked_product_id = data.getString("product_id");
                            String linked_variant_id = data.getString("variant_id");
                            for (int k = 0; k < entries.size(); k++) {
                                CartEntry entry = entries.get(k);
                                String variant_id = entry.variantId.replace("gid://shopify/ProductVariant/", "");
                                String product_id = entry.productId.replace("gid://shopify/Product/", "");
                                String selling_plan_id = entry.sellingPlanId.replace("gid://shopify/SellingPlan/", "");
                                if (product_id.equals(linked_product_id)) {
                                    int quantity = cartItem.getQuantity();
                                    // A linked item must also match the parent cart item's selling
                                    // plan. Its line item uses the entry's own quantity, so the
                                    // local quantity value is not used.
                                    if (linked_variant_id.equals(variant_id) && selling_plan_id.equals(cartItem.getSelling_plan_id())) {
                                            String variantID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variant_id).trim();
                                            CartLineItem linkedLineItem = new CartLineItem(variantID, entry.productId, entry.productTitle, entry.variantTitle, entry.quantity, null, entry.price, null, null);
                                            lineItemList.add(linkedLineItem);
                                            break;
                                    }

                                }
                            }
                        }
                    }
                    for (String key : itemProperties.keySet()) {
                        if (!key.equals("hide_from_display")) {
                            if (key != null && !key.equals("pa_linked_products"))
                                properties.put(key, itemProperties.get(key));
                        }
                    }
                }

                boolean variantMatched = false;
                for (int k = 0; k < entries.size(); k++) {
                    CartEntry entry = entries.get(k);
                    String variant_id = entry.variantId.replace("gid://shopify/ProductVariant/", "");
                    String product_id = entry.productId.replace("gid://shopify/Product/", "");
                    String selling_plan_id = entry.sellingPlanId.replace("gid://shopify/SellingPlan/", "");
                    if (product_id.equals(product.getProduct_id())) {
                        final String variantId = cartItem.getVariant_id();
                        final int quantity = cartItem.getQuantity();

                       // An item's has_discount_allocation flag must equal 1 when the entry has
                       // discount allocations and 0 when it has none. So an item flagged 1 matches
                       // only a discounted entry for the same variant and plan.
                       boolean hasDiscount = entry.discountAllocations.size() > 0;
                        if (variantId.equals(variant_id) && selling_plan_id.equals(cartItem.getSelling_plan_id()) && cartItem.getHas_discount_allocation() == (hasDiscount ? 1 : 0)) {
                            // Out-of-stock entries also set the shared inStock flag, which changes
                            // the buy-now failure message to no_longer_available_quantity.
                            if(!entry.inStock)
                            {
                                allItemsFound = false;
                                inStock = false;
                            }
                            else if(cartItem.getQuantity() > entry.quantity)
                            {
                                // For example, a requested quantity of 3 against an entry quantity
                                // of 2 fails validation with -1000. A non-buy-now caller then sees
                                // cart_fail_validation_message.
                                allItemsFound=false;
                            }
                            String variantID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim();
                            CartLineItem lineItem = new CartLineItem(variantID, entry.productId, entry.productTitle, entry.variantTitle, entry.quantity, null, entry.price, null, properties);
                            lineItemList.add(lineItem);
                            variantMatched = true;
                            break;
                        }
                    }
                }
                // Only an item with no matching entry at all stops the loop; stock and quantity
                // failures keep matching the remaining items.
                if (!variantMatched) {
                    allItemsFound = false;
                    break;
                }
            }

            if (allItemsFound && lineItemList.size() > 0) {
                sendSuccess(lineItemList, checkoutUrl);
            } else {
                sendFailure(-1000);
            }

        } catch (Exception e) {
            sendFailure(-4000);

        }
    }

    /**
     * Validates a created cart whose entries outnumber the requested items by comparing total
     * quantities instead of matching items. Every entry becomes a line item, with the full variant
     * gid passed as it comes from the entry.
     */
    private void buildLineItemsForCheckout(List<CartEntry> entries, String checkoutUrl, List<ShoppingCartItem> cartItems) {
        List<CartLineItem> lineItemList = new ArrayList<>();
        boolean allItemsFound = true;

        boolean isPresent = false;
        int total_quantity = 0;
        LinkedHashMap<String, String> properties = null;
        int requestedQuantity=0;
        // After this loop, requestedQuantity and properties hold the last item's values. isPresent
        // is true if any item left at least one property after filtering.
        for(int i=0; i<cartItems.size(); i++)
        {
            ShoppingCartItem shoppingCartItem  = cartItems.get(i);
            requestedQuantity = shoppingCartItem.getQuantity();
            properties = new LinkedHashMap<>();
            ProductModel product = shoppingCartItem.getProduct();
            LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
            LinkedHashMap<String, String> cartItemProperties = shoppingCartItem.getCustomAttributes();
            boolean hasExcludePropertyKey = false;
            if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                String property = product.getExcludeProperties();
                for (Map.Entry<String, String> entry : cartItemProperties.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    boolean containsExcludeProperty = property.equalsIgnoreCase(key);
                    if (!containsExcludeProperty) attributes.put(key, value);
                    else hasExcludePropertyKey = true;
                }
            }
            LinkedHashMap<String, String> itemProperties = hasExcludePropertyKey ? attributes : cartItemProperties;
            if (itemProperties != null) {
                for (String key : itemProperties.keySet()) {
                    if (!key.equals("hide_from_display")) {
                        if (key != null && !key.equals("pa_linked_products"))
                            properties.put(key, itemProperties.get(key));
                    }
                }
                if (properties.size() > 0) {
                    isPresent = true;
                }
            }

        }
        // Entry quantities are summed until the first out-of-stock entry. That entry sets inStock
        // to false, sends -1000 and ends the loop, and the allItemsFound check below stops any
        // second reply.
        for(int i=0; i<entries.size(); i++) {
            CartEntry entry = entries.get(i);
            total_quantity = total_quantity + entry.quantity;
            if(!entry.inStock)
            {
                inStock=false;
                allItemsFound=false;
                sendFailure(-1000);
                break;
            }
        }
        if(allItemsFound)
        {
            // For example, entries of 1, 1 and 1 against a requested quantity of 2 give a total of
            // 3 and pass. A total of 1 fails with -1000, which a buy-now caller sees as
            // no_quantity because inStock is still true.
            if(total_quantity<requestedQuantity)
            {
                sendFailure(-1000); //doesnot has quantity
            }
            else {
                for (int j = 0; j < entries.size(); j++) {
                    CartEntry entry = entries.get(j);
                    CartLineItem lineItem = null;
                    // When properties apply, the same map is attached to every entry's line item.
                    if (isPresent) {
                        lineItem = new CartLineItem(entry.variantId, entry.productId, entry.productTitle, entry.variantTitle, entry.quantity, null, entry.price, null, properties);
                    } else {
                        lineItem = new CartLineItem(entry.variantId, entry.productId, entry.productTitle, entry.variantTitle, entry.quantity, null, entry.price, null, null);
                    }
                    lineItemList.add(lineItem);

                }
                if (allItemsFound && lineItemList.size() > 0) {
                    sendSuccess(lineItemList, checkoutUrl);
                } else {
                    sendFailure(-4000);
                }
            }
        }

    }
    /**
     * When cartLineItems is non-null, it is published to the shared SDKUtility.CartLineItemList
     * before the reply is sent, so readers of that field see the list from the latest successful
     * validation. The reply carries REQUEST_STATUS true, the validate tag, the cartValid key set
     * to "true" and the checkout URL.
     */
    private void sendSuccess(List<CartLineItem> cartLineItems, String checkoutUrl) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle data = new Bundle();
            if (cartLineItems != null)
                sdkUtility.CartLineItemList = cartLineItems;
            try {
                data.putBoolean("REQUEST_STATUS", true);
                data.putString("TAG", context.getResources().getString(R.string.validate));
                data.putString(context.getResources().getString(R.string.cartValid), "true");
                data.putString("CheckoutUrl", checkoutUrl);
                msg.setData(data);
                messenger.send(msg);
            } catch (Exception e) {
                // A failure while filling or sending the reply starts an ErrorReportTask with the
                // app id and this class name.
                new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    // error_code -1000: items unavailable or short on quantity; any other code: validation failed
    private void sendFailure(int error_code) {
        String error_message;
        try {
            AppLogger.debug("appdebug", "Failed to login");
            Message msg = Message.obtain(null, messageWhat);
            Bundle data = new Bundle();
            try {
                // Connectivity is checked first, so while offline every code and tag gets the
                // check_internet message.
                if (!NetworkUtility.getInstance(context).isConnected()) {
                    error_message = context.getResources().getString(R.string.check_internet);
                } else {
                    if(tag.equalsIgnoreCase(context.getString(R.string.tag_buy_now))) {
                        if(error_code == -1000)
                        {
                            // For buy-now, -1000 is split by the inStock flag:
                            // no_longer_available_quantity after an out-of-stock entry or cart
                            // creation error, otherwise no_quantity.
                            if(!inStock)
                                error_message=context.getResources().getString(R.string.no_longer_available_quantity);
                            else
                                error_message = context.getResources().getString(R.string.no_quantity);
                        }
                        else{
                            // In this branch the code is never -1000, so the ternary always yields
                            // cart_valiaton_failed.
                            error_message = error_code == -1000 ? context.getResources().getString(R.string.cart_fail_validation_message) : context.getResources().getString(R.string.cart_valiaton_failed);
                        }
                    } else {
                        error_message = error_code == -1000 ? context.getResources().getString(R.string.cart_fail_validation_message) : context.getResources().getString(R.string.cart_valiaton_failed);
                    }
                }
            } catch (Exception e) {
                // Fallback when the lookup above throws. Buy-now picks between no_quantity and
                // cart_valiaton_failed, an empty tag uses the non-buy-now mapping, and any other
                // tag always gets cart_valiaton_failed.
                if(tag.equalsIgnoreCase(context.getString(R.string.tag_buy_now))) {
                    error_message = error_code == -1000 ? context.getResources().getString(R.string.no_quantity) : context.getResources().getString(R.string.cart_valiaton_failed);
                } else {
                    if(tag.isEmpty())
                    {
                        error_message = error_code == -1000 ? context.getResources().getString(R.string.cart_fail_validation_message) : context.getResources().getString(R.string.cart_valiaton_failed);
                    } else {
                        error_message = context.getResources().getString(R.string.cart_valiaton_failed);
                    }
                }
            }
            // The reply uses the same what code and validate tag as a success, so receivers must
            // read REQUEST_STATUS to tell a failure apart. The text goes under the key named by
            // R.string.message.
            data.putString("TAG", context.getResources().getString(R.string.validate));
            data.putString(context.getResources().getString(R.string.message), error_message);
            data.putBoolean("REQUEST_STATUS", false);
            msg.setData(data);
            messenger.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(),
                    "", this.getClass().getSimpleName()).execute();
        }
    }
}
