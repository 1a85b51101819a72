package com.shopify.buy3.a.a

import okio.Sink
import java.io.IOException

/**
 * Exposes two [Sink] streams and two operations that may fail with an [IOException].
 */
interface i {

  fun a(): Sink

  fun b(): Sink

  @Throws(IOException::class)
  fun c()

  @Throws(IOException::class)
  fun d()
}
