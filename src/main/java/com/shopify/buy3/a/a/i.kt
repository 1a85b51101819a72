package com.shopify.buy3.a.a

import d.r
import java.io.IOException

/**
 * Exposes two [r] streams and two operations that may fail with an [IOException].
 */
interface i {

  fun a(): r

  fun b(): r

  @Throws(IOException::class)
  fun c()

  @Throws(IOException::class)
  fun d()
}
