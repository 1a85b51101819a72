/*
 * Wraps one enqueued Storefront query in an RxJava Single. The call is enqueued only when the
 * Single is subscribed, and its callback ends the Single with either the query root or a
 * StorefrontException.
 */
package ecommerce.plobalapps.shopify.graphql

import com.shopify.buy3.GraphCall
import com.shopify.buy3.GraphError
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.graphql.repository.StorefrontException
import io.reactivex.Single

/**
 * Turns Storefront calls into Singles: the answer's data, or a StorefrontException carrying the
 * GraphQL errors or the failure of the call.
 */
object RxGraphCallUtil {

    @JvmStatic
    fun rxGraphQueryCall(call: QueryGraphCall): Single<Storefront.QueryRoot> {
        return Single.create { emitter ->
            call.enqueue(object : GraphCall.Callback<Storefront.QueryRoot> {
                override fun onResponse(response: GraphResponse<Storefront.QueryRoot>) {
                    val data = response.data()
                    // Any GraphQL error fails the Single, even when partial data came back. Data
                    // that is null without errors also fails. The errors are joined one per line
                    // into the exception message.
                    if (response.hasErrors() || data == null) {
                        emitter.onError(StorefrontException(response.errors().joinToString("\n")))
                    } else {
                        emitter.onSuccess(data)
                    }
                }

                override fun onFailure(error: GraphError) {
                    // Transport or parse failures keep only the GraphError's message, not the
                    // error itself as a cause.
                    emitter.onError(StorefrontException(error.message))
                }
            })
        }
    }
}
