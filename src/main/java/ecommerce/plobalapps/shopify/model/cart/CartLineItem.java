package ecommerce.plobalapps.shopify.model.cart;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/** One line item of the checkout: a variant, its quantity and price, and its custom attributes. */
public class CartLineItem {
    /** The variant's global id. */
    public String id;
    public String productId;
    public String productTitle;
    public String variantTitle;
    public int quantity;
    public String imageUrl;
    public BigDecimal price;
    public BigDecimal compareAtPrice;
    /** The line's custom attributes (key to value); empty when none. */
    public LinkedHashMap<String, String> attributes;

    public CartLineItem(String id, String productId, String productTitle, String variantTitle, int quantity,
                        String imageUrl, BigDecimal price, BigDecimal compareAtPrice, LinkedHashMap<String, String> attributes) {
        this.id = id;
        this.productId = productId;
        this.productTitle = productTitle;
        this.variantTitle = variantTitle;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
        this.price = price;
        this.compareAtPrice = compareAtPrice;
        this.attributes = attributes != null ? attributes : new LinkedHashMap<>();
    }
}
