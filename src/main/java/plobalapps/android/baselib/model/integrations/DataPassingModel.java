/*
 * Holds one fetched page of reviews in plain fields, each with its own getter and setter and no
 * checks, so the caller decides which page comes next and when is_end is set.
 */
package plobalapps.android.baselib.model.integrations;

import java.util.ArrayList;

/** One page of product reviews with the review totals. */
public class DataPassingModel {

    /**
     * Counts are whole numbers only, so any fractional average must be rounded by whoever sets
     * avgreview.
     */
    private int totalreview;
    private int avgreview;
    /** The next page to fetch. */
    private int pagebumber;
    /**
     * Null until setReviewlistModels is called; the getter returns this same list, so changes to
     * it show here.
     */
    private ArrayList<ReviewlistModel> reviewlistModels;
    /** True when the page was empty: no more reviews. */
    private boolean is_end;

    public int getTotalreview() {
        return totalreview;
    }

    public void setTotalreview(int totalreview) {
        this.totalreview = totalreview;
    }

    public int getAvgreview() {
        return avgreview;
    }

    public void setAvgreview(int avgreview) {
        this.avgreview = avgreview;
    }

    public int getPagebumber() {
        return pagebumber;
    }

    public void setPagebumber(int pagebumber) {
        this.pagebumber = pagebumber;
    }

    public ArrayList<ReviewlistModel> getReviewlistModels() {
        return reviewlistModels;
    }

    public void setReviewlistModels(ArrayList<ReviewlistModel> reviewlistModels) {
        this.reviewlistModels = reviewlistModels;
    }

    public boolean getIs_end() {
        return is_end;
    }

    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
    }
}
