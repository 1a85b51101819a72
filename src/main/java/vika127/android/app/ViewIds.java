package vika127.android.app;

/** Ids of views that lists' footer rows share (the footer layout gives them). */
public final class ViewIds {
    private ViewIds() {
    }

    public static final class id {
        public static final int home_screen_collections_popular_product_progress = R.id.home_screen_collections_popular_product_progress;
        public static final int home_screen_collections_popular_product_ends_textview = R.id.home_screen_collections_popular_product_ends_textview;

        private id() {
        }
    }
}
