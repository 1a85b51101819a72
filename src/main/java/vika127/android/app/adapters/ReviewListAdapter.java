/*
 * Adapts a list of reviews to a RecyclerView, ending with footerCount extra rows. Positions below
 * the review count are review rows inflated from review_list_item. Every later position gets a
 * holder wrapping the footerView passed in, which onBindViewHolder leaves untouched.
 */
package vika127.android.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import plobalapps.android.baselib.model.integrations.ReviewlistModel;
import vika127.android.app.R;

/**
 * A product's reviews, one row each (stars and title, text, reviewer and date, and the votes when
 * shown), followed by footerCount footer rows holding the list's footer view.
 */
public class ReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REVIEW = 0;
    private static final int TYPE_FOOTER = 1;

    private final View footerView;
    private final Context context;
    private final List<ReviewlistModel> reviews;
    private final int footerCount;
    private final boolean showVotes;

    public ReviewListAdapter(View footerView, Context context, List<ReviewlistModel> reviews, int footerCount, boolean showVotes) {
        this.footerView = footerView;
        this.context = context;
        this.reviews = reviews;
        this.footerCount = footerCount;
        this.showVotes = showVotes;
    }

    @Override
    public int getItemCount() {
        return reviews.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 reviews and footerCount 1, positions 0 to 2 are reviews and position 3 is the
        // footer.
        return position < reviews.size() ? TYPE_REVIEW : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer view is used as given rather than inflated.
            return new Holder(footerView);
        }
        return new Holder(LayoutInflater.from(context).inflate(R.layout.review_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= reviews.size()) {
            return;
        }
        ReviewlistModel review = reviews.get(position);
        View row = holder.itemView;
        // Takes five characters from the ten-character string, starting at 5 minus the clamped
        // score. A score of 3 starts at index 2, giving three filled stars and then two empty
        // ones. Scores below 0 or above 5 are clamped first.
        String stars = "★★★★★☆☆☆☆☆".substring(5 - Math.max(0, Math.min(5, review.score)), 10 - Math.max(0, Math.min(5, review.score)));
        ((TextView) row.findViewById(R.id.review_title)).setText(stars + "  " + (TextUtils.isEmpty(review.title) ? "" : review.title));
        ((TextView) row.findViewById(R.id.review_content)).setText(review.content);
        // Keeps the first ten characters of created_at, which is a date when the value starts in
        // yyyy-MM-dd form; null or shorter values show no date.
        String date = review.created_at != null && review.created_at.length() >= 10 ? review.created_at.substring(0, 10) : "";
        ((TextView) row.findViewById(R.id.review_author)).setText(review.display_name + "  " + date);
        TextView votes = row.findViewById(R.id.review_votes);
        // Visibility is set on every bind because holders are recycled between rows.
        votes.setVisibility(showVotes ? View.VISIBLE : View.GONE);
        votes.setText("▲ " + review.votes_up + "  ▼ " + review.votes_down);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
