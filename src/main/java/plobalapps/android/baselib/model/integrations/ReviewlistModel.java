/*
 * A plain record of one review, with public fields callers read and write directly; the full
 * constructor copies each argument into the field of the same name.
 */
package plobalapps.android.baselib.model.integrations;

/** One product review. */
public class ReviewlistModel {

    public String id;
    public int score;
    public int votes_up;
    public int votes_down;
    public String content;
    public String title;
    /**
     * The creation time is kept as text and never parsed here.
     */
    public String created_at;
    public String product_id;
    public String display_name;

    /**
     * Leaves strings null and counts zero, for callers that fill the fields one by one.
     */
    public ReviewlistModel() {
    }

    public ReviewlistModel(String id, int score, int votes_up, int votes_down, String content, String title,
                           String created_at, String product_id, String display_name) {
        this.id = id;
        this.score = score;
        this.votes_up = votes_up;
        this.votes_down = votes_down;
        this.content = content;
        this.title = title;
        this.created_at = created_at;
        this.product_id = product_id;
        this.display_name = display_name;
    }
}
