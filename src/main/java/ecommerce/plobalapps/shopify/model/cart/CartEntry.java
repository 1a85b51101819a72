package ecommerce.plobalapps.shopify.model.cart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** One line of the shop's cart, as the Storefront cart answers it (ids are the shop's global ids). */
public class CartEntry {
    public String variantId = "";
    public String productId = "";
    public String sellingPlanId = "";
    public String productTitle;
    public String variantTitle;
    public int quantity;
    public BigDecimal price;
    public boolean inStock = true;
    /** The discounts applied to this line; empty when none. */
    public List<BigDecimal> discountAllocations = new ArrayList<>();
    /** The variant's stock; -1 when the shop does not track it. */
    public int quantityAvailable = -1;
}
