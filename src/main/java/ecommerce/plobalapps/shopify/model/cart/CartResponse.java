package ecommerce.plobalapps.shopify.model.cart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop's cart as last answered: its lines, checkout URL, discounts, and the coupon applied to
 * it. One cart at a time: getInstance() is the current one, clear() starts an empty one.
 */
public class CartResponse {
    private static CartResponse instance;

    /** The discount code last applied to the cart, or null. */
    public static DiscountCode currentDiscount;

    public List<CartEntry> entries = new ArrayList<>();
    /** The lines as sent to the checkout; the same lines as entries. */
    public List<CartEntry> lineItems = entries;
    public String checkoutUrl = "";
    /** The cart's total discount, or null when it has none. */
    public BigDecimal discount;
    public List<DiscountCode> discountCodes = new ArrayList<>();
    /** Whether a coupon is applied, and the amount it takes off. */
    public boolean applied;
    public String amount = "0";

    public static synchronized CartResponse getInstance() {
        if (instance == null) {
            instance = new CartResponse();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = new CartResponse();
        currentDiscount = null;
    }

    public static class DiscountCode {
        public String code;
        public boolean applicable;

        public DiscountCode(String code, boolean applicable) {
            this.code = code;
            this.applicable = applicable;
        }
    }
}
