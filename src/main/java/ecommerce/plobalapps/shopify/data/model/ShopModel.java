package ecommerce.plobalapps.shopify.data.model;

/** The shop's details as the Storefront API answers them. */
public class ShopModel {
    public String name;
    public String description;
    /** The money format, with an {{amount}} placeholder. */
    public String moneyFormat;
    public String currencyCode;
    public String countryCode;
    /** The host and URL of the shop's primary domain. */
    public String domain;
    public String url;
}
