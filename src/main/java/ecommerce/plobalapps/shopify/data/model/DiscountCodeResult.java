package ecommerce.plobalapps.shopify.data.model;

/** The outcome of a discount code check: an error code ("0" for none), whether the code is valid, and the code. */
public class DiscountCodeResult {
    public final String errorCode;
    public final Boolean valid;
    public final String code;

    public DiscountCodeResult(String errorCode, Boolean valid, String code) {
        this.errorCode = errorCode;
        this.valid = valid;
        this.code = code;
    }
}
