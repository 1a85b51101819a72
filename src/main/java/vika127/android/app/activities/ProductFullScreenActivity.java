/*
 * Shows the image URLs passed in the launching intent in a swipeable pager, with a close button
 * and left and right arrows. onCreate wires the views and listeners first, then reads the extras
 * "position", "imageUrls" and "scalePer". setupPager then builds the adapter with a zoom factor
 * from getScaleFactor. The page-change listener reads the imageUrls field when a page is selected
 * and re-binds both arrows to move one page from that page. Any exception during setup inside
 * onCreate is sent to ErrorReportTask.
 */
package vika127.android.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ReportConstants;

import vika127.android.app.R;
import vika127.android.app.adapters.ProductImagePagerAdapter;

/**
 * Full screen view for product images
 */
public class ProductFullScreenActivity extends Activity {

	private ViewPager pager;
	private int scalePercent;
	private int position;
	private ArrayList<String> imageUrls;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView closeButton;

	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_full_screen);

		try {

			// Placeholder only: the intent's list replaces it further down, and the page-change
			// listener reads the field when called, so it sees that list.
			imageUrls = new ArrayList<String>();

			pager = (ViewPager) findViewById(R.id.product_fullscreen_pager);

			leftArrow = (ImageView) findViewById(R.id.product_fullscreen_pager_left_arrow);
			rightArrow = (ImageView) findViewById(R.id.product_fullscreen_pager_right_arrow);
			closeButton = (ImageView) findViewById(R.id.product_fullscreen_pager_close);


			// The ResourceType lint suppression on onCreate covers reading a color resource
			// through getString and parsing it.
			closeButton.setColorFilter(Color.parseColor(getString(R.color.product_title_color)));
			// Raised so the close button draws above the pager.
			closeButton.bringToFront();

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ProductFullScreenActivity.this.finish();
				}
			});

			//For moving arrows
			leftArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
			rightArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
			// Until the first onPageSelected call replaces this listener, the right arrow always
			// jumps to index 1.
			rightArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(1, true);
				}
			});
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Both arrows are shown and re-bound on every selection, then hidden at the
					// ends. For example, with 5 images on index 2, left goes to 1 and right to 3.
					// Index 0 hides left, index 4 hides right, and a single image hides both.
					leftArrow.bringToFront();
					rightArrow.bringToFront();

					leftArrow.setVisibility(View.VISIBLE);
					leftArrow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pager.setCurrentItem(position - 1, true);
						}
					});
					rightArrow.setVisibility(View.VISIBLE);
					rightArrow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pager.setCurrentItem(position + 1, true);
						}
					});
					if (position == 0) {
						leftArrow.setVisibility(View.GONE);
					}
					if (position == imageUrls.size() - 1) {
						rightArrow.setVisibility(View.GONE);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
				
			});
			// get the extras

			Intent intent = getIntent();
			// Both int extras default to 0, and a scale of 0 gives a factor of 1.
			position = intent.getIntExtra("position", 0);
			imageUrls = intent.getStringArrayListExtra("imageUrls");
			scalePercent = intent.getIntExtra("scalePer", 0);

			//making the right arrow hidden in case only one image is there
			int lastPosition = imageUrls.size() - 1;
			if (lastPosition  == 0) {
				rightArrow.setVisibility(View.GONE);
			}

			setupPager();


			// Window.setStatusBarColor exists only from API 21.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//status bar color for API 21 and above
				getWindow().setStatusBarColor(Color.BLACK);

			}
		} catch(Exception e) {
			new ErrorReportTask(this,e, ReportConstants.ERROR_TYPE, ReportConstants.ERROR_LEVEL, this.getClass().getSimpleName()).execute();
		}
	}

	private void setupPager() {
		// With a null or empty list the pager gets no adapter.
		if (imageUrls != null && imageUrls.size() > 0){
			float scaleFactor = getScaleFactor(scalePercent);
			ProductImagePagerAdapter pAdapter = new ProductImagePagerAdapter(ProductFullScreenActivity.this, imageUrls, scaleFactor);
			pager.setAdapter(pAdapter);
			// Keeps up to three pages on each side of the current one alive.
			pager.setOffscreenPageLimit(3);
			// Must follow setAdapter so the starting index from the intent is applied.
			pager.setCurrentItem(position);
		}
	}

	/**
	 * Scales below 10 give 1.0. From 10 upward each unit adds 2%, so 10 gives 1.2 and 50 gives
	 * 2.0.
	 */
	float getScaleFactor(int scale) {
		float scaleValue = 1.0f;
		if (scale >= 10) {
			scaleValue = 1 + scale * 0.02f;
		}

		return scaleValue;
	}

}
