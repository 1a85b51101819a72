package com.shopify.buy3.a.a

import d.s

/**
 * Exposes two [s] streams and a release operation.
 */
interface h {
  /**
   * Both accessors return nullable values, so callers must check for null before use.
   */
  fun a(): s?

  fun b(): s?

  fun c()
}
