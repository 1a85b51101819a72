/*
 * Runs queryPriceRules for a code after Replies.shopSession has set up the shop. A code equal to a
 * price rule's code gives one result with errorCode "0" and valid true. A code that only shares a
 * prefix ends the stream with an error and no value.
 */
package ecommerce.plobalapps.shopify.discount

import ecommerce.plobalapps.shopify.api.Replies
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DiscountCodeValidator against the shop's price rules on stubs/server (data "discount_codes"). */
@RunWith(RobolectricTestRunner::class)
class DiscountCodeValidatorTest {
    @Before
    fun session() = Replies.shopSession()

    private fun check(code: String) = DiscountCodeValidator(RuntimeEnvironment.getApplication(), code).queryPriceRules()

    @Test
    fun aCodeOfThePriceRulesIsValid() {
        val result = check("SAVE10").blockingFirst()
        assertEquals(listOf("0", true, "SAVE10"), listOf(result.errorCode, result.valid, result.code))
    }

    @Test
    fun aCodeThatOnlyPartlyMatchesIsAnError() {
        // "SAVE" is a prefix of SAVE10 but does not match it exactly, so the stream must emit
        // nothing and fail.
        check("SAVE").test().await().assertNoValues().assertError(Throwable::class.java)
    }
}
