package ecommerce.plobalapps.shopify.data.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.model.cart.CartLineItem;

/** The shop's checkout as last answered by the Storefront API. Amounts are decimal texts. */
public class Checkout {
    /** The checkout's global id. */
    public String id;
    /** The web page that completes this checkout. */
    public String webUrl;
    public String currencyCode;
    public String subtotalPrice;
    public String totalTax;
    public String totalPrice;
    /** The amount still to pay (payment due). */
    public String paymentDue;
    public boolean requiresShipping;
    public String email;
    public String note;
    public Address shippingAddress;
    /** The shipping rate chosen for this checkout, or null; shippingLine and shippingCharge are that one rate. */
    public ShippingCharge shippingLine;
    public ShippingCharge shippingCharge;
    public List<CartLineItem> lineItems = new ArrayList<>();
    public HashMap<String, String> customAttributes = new HashMap<>();
    public List<AppliedGiftCard> appliedGiftCards = new ArrayList<>();
    /** The shipping rates the shop offers for the address, or null when they were not asked for. */
    public List<ShippingCharge> availableShippingRates;

    /** A shipping rate: its handle (id), title and price. */
    public static class ShippingCharge {
        public String id;
        public String title;
        public String price;
    }

    public static class Address {
        public String firstName;
        public String lastName;
        public String company;
        public String address1;
        public String address2;
        public String city;
        public String province;
        public String country;
        public String zip;
        public String phone;
    }

    public static class AppliedGiftCard {
        public String id;
        public String lastCharacters;
        public BigDecimal amountUsed;
        public BigDecimal balance;
    }
}
