package ecommerce.plobalapps.shopify.model.order;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.model.cart.CartLineItem;

/** One shipment of an order: its carrier, tracking number and URL, and the lines it holds. */
public class Fulfillment {
    public String trackingCompany;
    public String trackingNumber;
    public String trackingUrl;
    public ArrayList<CartLineItem> lineItems;

    public Fulfillment(String trackingCompany, String trackingNumber, String trackingUrl, ArrayList<CartLineItem> lineItems) {
        this.trackingCompany = trackingCompany;
        this.trackingNumber = trackingNumber;
        this.trackingUrl = trackingUrl;
        this.lineItems = lineItems;
    }
}
