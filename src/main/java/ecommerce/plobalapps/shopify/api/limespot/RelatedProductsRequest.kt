package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle

/** Upsell, CrossSell, BoughtTogether or Related products of the product ID. */
class RelatedProductsRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)
