package plobalapps.android.baselib.model.integrations;

/** A review to submit, with the product it is about. */
public class ReviewWriteModel {

    public String sku;
    public String product_title;
    public String product_description;
    public String product_url;
    public String product_image_url;
    public String email;
    public String display_name;
    public String review_content;
    public String review_title;
    public float review_score;
}
