/*
 * A recommendations request whose type the caller passes in.
 */
package ecommerce.plobalapps.shopify.api.limespot

import android.content.Context
import android.os.Bundle

class NewArrivalRequest(context: Context, bundle: Bundle, type: String) : RecommendationsRequest(context, bundle, type)
