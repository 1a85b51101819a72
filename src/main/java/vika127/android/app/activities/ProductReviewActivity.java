/*
 * Shows a product's reviews in a RecyclerView, ten per page, fetched by ReviewListFetcher on a new
 * thread and handled on the main thread. onCreate reads "Product_id" and "type" from the intent
 * and starts the first load when online, otherwise it shows the error screen. The retry button and
 * the scroll listener call loadReviews again. The callbacks share pageNumber, loading, isEnd and
 * reviews: loading keeps scrolling from starting overlapping fetches, isEnd stops further fetches,
 * and pageNumber is taken from each response. The adapter is created on the first response and
 * only notified after that.
 */
package vika127.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.shopify.reviews.ReviewListFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PALinearLayoutManager;
import plobalapps.android.baselib.model.integrations.DataPassingModel;
import plobalapps.android.baselib.model.integrations.ReviewlistModel;

import vika127.android.app.R;
import vika127.android.app.adapters.ReviewListAdapter;

/**
 * Class for handling reviews.
 */
public class ProductReviewActivity extends BaseActivity {

	/**
	 * Page sent with the next request. It is replaced by the value each response returns, not
	 * incremented here.
	 */
	private int pageNumber = 1;
	/**
	 * True while a fetch is outstanding. It is cleared on both success and error so a later scroll
	 * or retry can fetch again.
	 */
	private boolean loading = false;
	/**
	 * Taken from each response, and once true the scroll listener stops requesting pages.
	 */
	private boolean isEnd = false;
	/**
	 * The first non-end response replaces this reference, and the adapter is built on that same
	 * list, so later appends show up after notifyDataSetChanged.
	 */
	private List<ReviewlistModel> reviews = new ArrayList<ReviewlistModel>();
	private RecyclerView recyclerView;

	private DotProgressBar loadingBar;
	private RelativeLayout errorScreen;
	private TextView errorTitle;
	private TextView errorDescription;
	private Button retryButton;


	private String productId;
	private PALinearLayoutManager layoutManager;
	private ReviewListAdapter reviewAdapter;
	private View footerView;
	private DotProgressBar footerProgress;
	private TextView footerEndText;
	private View footerDivider;
	private String reviewType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_review);

		recyclerView = (RecyclerView) findViewById(R.id.vertical_scroll_review_recyclerView);
		loadingBar = (DotProgressBar) findViewById(R.id.review_progressBar);
		errorScreen = (RelativeLayout) findViewById(R.id.error_screen_view);
		errorTitle = (TextView) findViewById(R.id.error_screen_title);
		errorDescription = (TextView) findViewById(R.id.error_screen_description);
		retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
		recyclerView.setHasFixedSize(true);
		layoutManager = new PALinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Inflated with the RecyclerView for layout params but not attached. It is handed to the
		// adapter as the list footer.
		footerView = getLayoutInflater().inflate(R.layout.home_page_footer, recyclerView, false);
		footerProgress = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
		footerEndText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
		footerDivider = footerView.findViewById(R.id.no_more_product_divider);
		footerDivider.setVisibility(View.GONE);
		final Intent intent = getIntent();
		if (intent != null) {
			// Without "Product_id" no load starts, though retry is still wired below.
			if (intent.hasExtra("Product_id")) {
				productId = intent.getStringExtra("Product_id");
				reviewType = intent.getStringExtra("type");
				if (networkChecker.isConnected()) {
					if (!isEnd) {
						loadReviews(reviewType);
					}
				} else {
					errorScreen.setVisibility(View.VISIBLE);
					errorDescription.setText(getResources().getString(R.string.check_internet));
				}
			}
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					errorScreen.setVisibility(View.GONE);
					// Retry hides the error screen and shows it again if still offline.
					if (networkChecker.isConnected()) {
						loadReviews(reviewType);
					} else {
						errorScreen.setVisibility(View.VISIBLE);
					}
					view.startAnimation(clickAnimation);
				}
			});
		}

		recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Last visible position plus a look-ahead of three items
				int totalItemCount = layoutManager.findLastVisibleItemPosition() + 3;
				// Number of reviews loaded so far
				int totalCount = reviews.size();
				// Load the next page when the end of the list comes near
				if (totalItemCount >= totalCount) {
					// For example, with 10 reviews loaded, a last visible index of 7 gives 10 ≥
					// 10, and the next page is requested.
					if (networkChecker.isConnected()) {
						if (!loading && !isEnd) {
							loadReviews(reviewType);
						}
					} else {
						showMessage(getString(R.string.check_internet));
					}

				}


			}

		});
		utility.trackScreen( getString(R.string.reviews),this);

	}

	@Override
	protected void onServiceBound(ComponentName className, IBinder service) {
		super.onServiceBound(className, service);
		// The title is set once BaseActivity reports its service bound.
		setScreenTitle(Html.fromHtml(getString(R.string.reviews)));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void loadReviews(final String type) {
		footerProgress.setVisibility(View.VISIBLE);
		loading = true;
		// Requests 10 reviews per page. Subscribing on a new thread and observing on the main
		// thread lets every callback touch views directly.
		new ReviewListFetcher(productId, pageNumber, 10, this, type).fetchReviews()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.newThread())
				.subscribe(new Observer<Object>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Object value) {

						handleResponse(( DataPassingModel) value);

					}


					@Override
					public void onError(Throwable e) {
						// Clears loading so retry can fetch again, then swaps the list for the
						// error screen.
						loading = false;
						recyclerView.setVisibility(View.GONE);
						loadingBar.setVisibility(View.GONE);
						errorScreen.setVisibility(View.VISIBLE);
						errorDescription.setText(getString(R.string.check_internet));
					}

					@Override
					public void onComplete() {

					}

					public void handleResponse( DataPassingModel dataPassingModel) {
						loading = false;
						footerProgress.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						pageNumber = dataPassingModel.getPagebumber();
						isEnd = dataPassingModel.getIs_end();

						if (!isEnd){
							if (reviews != null && reviews.size() > 0){
								reviews.addAll(dataPassingModel.getReviewlistModels());
							}else {
								reviews = dataPassingModel.getReviewlistModels();
							}
						}else {
							// An end response shows the "no more reviews" text in the footer.
							footerEndText.setVisibility(View.VISIBLE);
							footerEndText.setText(getString(R.string.no_more_review));

						}
						// Built only once, so the footer is attached even when the first response
						// is already the end.
						if (reviewAdapter == null){
							// The footer view holding the progress and end text is handed to
							// the adapter, also when the first answer is already the end.
							reviewAdapter = new ReviewListAdapter(footerView, getApplication(), reviews, 1, false);
							recyclerView.setAdapter(reviewAdapter);
						}else {
							reviewAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the search action on this screen. The checks allow a menu that lacks the item.
		if (menu != null && menu.findItem(R.id.action_search) != null) {
			menu.findItem(R.id.action_search).setVisible(false);
		}
		return true;

	}
}
