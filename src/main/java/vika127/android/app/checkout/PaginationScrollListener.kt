/*
 * Triggers loadMore when a linear list is scrolled to its last item, gated by the subclass's
 * isLoading and isLastPage answers.
 */
package vika127.android.app.checkout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    protected abstract fun loadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // This check runs on every scroll step, so isLoading must turn true as soon as loadMore
        // starts or the call repeats.
        if (!isLoading() && !isLastPage()) {
            // Example: 5 visible from position 15 of 20 gives 20 >= 20, so it loads; the >= 0
            // check skips the -1 reported for an empty layout.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMore()
            }
        }
    }


}
