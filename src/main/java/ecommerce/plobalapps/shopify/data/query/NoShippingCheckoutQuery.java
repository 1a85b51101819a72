package ecommerce.plobalapps.shopify.data.query;

import com.shopify.buy3.Storefront;

/**
 * The checkout fields the library reads (see api.checkout.CheckoutRead), without the shipping
 * line and rates: for a checkout whose address has no shipping rates, or none chosen yet.
 */
public class NoShippingCheckoutQuery implements Storefront.CheckoutQueryDefinition {
    @Override
    public void define(Storefront.CheckoutQuery query) {
        query.id().webUrl().currencyCode().subtotalPrice().totalTax().totalPrice().paymentDue().requiresShipping()
                .email().note()
                .shippingAddress(address -> address.fields("firstName", "lastName", "company", "address1", "address2",
                        "city", "province", "country", "zip", "phone"))
                .lineItems(250, item -> item.id().title().quantity()
                        .variant(variant -> variant.id().title().price().compareAtPrice().product())
                        .customAttributes(attribute -> attribute.key().value()))
                .customAttributes(attribute -> attribute.key().value())
                .appliedGiftCards(card -> card.id().lastCharacters().amountUsed().balance());
    }
}
