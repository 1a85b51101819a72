/*
 * Holds the variant chooser's views, each found once by id when the binding is built. The code
 * that fills in a product's image, prices, options and add-to-cart button reaches them as final
 * fields rather than through repeated lookups.
 */
package vika127.android.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import plobalapps.android.baselib.customView.DotProgressBar;
import vika127.android.app.R;

/** The binding of R.layout.fragment_variant_chooser. */
public class VariantChooserBinding extends LayoutBinding {
    public final ImageView productImage;
    public final DotProgressBar imageProgressBar;
    public final TextView titleText;
    public final TextView variantTitleText;
    public final TextView priceText;
    public final TextView compareAtPriceText;
    public final TextView discountText;
    public final TextView viewDetailsText;
    public final LinearLayout optionsContainer;
    public final Button addToCartButton;

    public VariantChooserBinding(DataBindingComponent component, View root) {
        // The base constructor tags the root with this binding before the lookups below run. An id
        // missing from the inflated layout leaves its field null, since findViewById returns null
        // for it.
        super(component, root);
        productImage = root.findViewById(R.id.product_image);
        imageProgressBar = root.findViewById(R.id.image_progress_bar);
        titleText = root.findViewById(R.id.title_text);
        variantTitleText = root.findViewById(R.id.variant_title_text);
        priceText = root.findViewById(R.id.price_text);
        compareAtPriceText = root.findViewById(R.id.compare_at_price_text);
        discountText = root.findViewById(R.id.discount_text);
        viewDetailsText = root.findViewById(R.id.view_details_text);
        optionsContainer = root.findViewById(R.id.options_container);
        addToCartButton = root.findViewById(R.id.add_to_cart_button);
    }
}
