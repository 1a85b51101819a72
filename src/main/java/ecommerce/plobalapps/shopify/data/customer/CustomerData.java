package ecommerce.plobalapps.shopify.data.customer;

import java.util.Date;

/** The logged-in customer as the library keeps it (stored as Gson text by Utility.storeUserDetails). */
public class CustomerData {
    /** The customer's access token and when it expires. */
    public RenewInfo token;

    public static class RenewInfo {
        /** When the access token expires. */
        public Date tokenDate;
        /** The customer's Storefront access token. */
        public String accessToken;
    }
}
