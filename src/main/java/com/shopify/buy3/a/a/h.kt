package com.shopify.buy3.a.a

import okio.Source

/**
 * Exposes two [Source] streams and a release operation.
 */
interface h {
  /**
   * Both accessors return nullable values, so callers must check for null before use.
   */
  fun a(): Source?

  fun b(): Source?

  fun c()
}
