package ecommerce.plobalapps.shopify.data.query;

import com.shopify.buy3.Storefront;

/** The checkout fields the library reads, with the chosen shipping line and the address's shipping rates. */
public class CheckoutQuery extends NoShippingCheckoutQuery {
    @Override
    public void define(Storefront.CheckoutQuery query) {
        super.define(query);
        query.shippingLine(rate -> rate.handle().title().price())
                .availableShippingRates(rate -> rate.handle().title().price());
    }
}
