/*
 * Checks that PaginationScrollListener asks for more only when a scroll reaches the end of the
 * list, and not while loading or on the last page. Each run builds a RecyclerView with a
 * LinearLayoutManager, lays it out in a fixed window, scrolls once, and counts the loadMore calls
 * of a listener whose loading and last-page answers are fixed.
 */
package vika127.android.app.checkout

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaginationScrollListenerTest {

    /**
     * loading and lastPage are fixed for the listener's lifetime, so each run tests a single
     * state.
     */
    private class Listener(manager: LinearLayoutManager, val loading: Boolean, val lastPage: Boolean) :
        PaginationScrollListener(manager) {
        var loads = 0
        override fun isLastPage() = lastPage
        override fun isLoading() = loading
        override fun loadMore() {
            loads++
        }
    }

    /** Scrolls a list of 20 rows of 50 px in a 200 px window by [dy] and counts the listener's loads. */
    private fun loadsAfterScroll(dy: Int, loading: Boolean = false, lastPage: Boolean = false): Int {
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        val manager = LinearLayoutManager(list.context)
        list.layoutManager = manager
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 20
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(100, 50)
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        val listener = Listener(manager, loading, lastPage)
        list.addOnScrollListener(listener)
        // The list has to be measured and laid out before scrollBy can move it.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 200)
        // 20 rows of 50 px make 1000 px in a 200 px window, so at most 800 px can be scrolled: 100
        // px shows rows up to index 5, while 1000 is cut to 800 and shows the last row, index 19.
        list.scrollBy(0, dy)
        return listener.loads
    }

    @Test
    fun asksForMoreAtTheEndOfTheListOnly() {
        assertEquals(0, loadsAfterScroll(100))
        // Reaching the end gives exactly one load for that one scroll.
        assertEquals(1, loadsAfterScroll(1000))
    }

    @Test
    fun asksForNothingWhileLoadingOrOnTheLastPage() {
        assertEquals(0, loadsAfterScroll(1000, loading = true))
        assertEquals(0, loadsAfterScroll(1000, lastPage = true))
    }
}
