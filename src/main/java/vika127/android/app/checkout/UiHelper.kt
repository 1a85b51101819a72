/*
 * Stateless helpers for checkout screens: Glide and Picasso image loading through this package's
 * targets and callback, progress-dialog and share-intent building, header theming and notification
 * channels read from app settings and a JSON string resource, RelativeLayout sticker placement,
 * and filter-query building. The object keeps no fields; its functions read their arguments,
 * resources and app-wide singletons such as AppConfig and AppSession.
 */
package vika127.android.app.checkout

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.clevertap.android.sdk.CTInboxStyleConfig
import com.squareup.picasso.Picasso

import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.Utility

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppSession
import plobalapps.android.baselib.utils.CleverTapHelper
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.ProductModel

import vika127.android.app.R
import vika127.android.app.view.RoundRectCornerImageView

object UiHelper {

    /**
     * GIF URLs go through Glide's drawable pipeline straight into the view so they can animate;
     * other URLs decode as bitmaps via BitmapImageTarget. An empty src loads nothing and keeps the
     * current image.
     */
    fun loadImage(mContext: Context, imageView: ImageView,
                  src: String) {
        if (!android.text.TextUtils.isEmpty(src)) {
            // Substring test: .gif anywhere in the URL, query string included, picks this branch,
            // whose timeout is 30000 ms.
            if (src.contains(".gif")) {
                com.bumptech.glide.Glide.with(mContext)
                        .load(src)
                        .timeout(30000)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView)
            } else {
                com.bumptech.glide.Glide.with(mContext)
                        .asBitmap()
                        .load(src)
                        .into(BitmapImageTarget(imageView))
            }

        }
    }

    /**
     * Bitmap load into ProgressImageTarget, which hides pb and reveals imageView when the request
     * ends; there is no empty-src check here, unlike loadImage.
     */
    fun loadImageWithProgress(mContext: Context, imageView: ImageView,
                              src: String, pb: DotProgressBar) {
        com.bumptech.glide.Glide.with(mContext)
                .asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(ProgressImageTarget(pb, imageView))
    }

    /**
     * Bitmap load into RoundImageTarget, which sets the bitmap or, on failure, the no-image
     * drawable.
     */
    fun loadRoundImage(mContext: Context, imageView: RoundRectCornerImageView,
                       src: String, placeId: Int, errorId: Int) {
        com.bumptech.glide.Glide.with(mContext)
                .asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(RoundImageTarget(imageView))
    }

    /**
     * Returns the dialog unshown; setCancelable(false) means back presses and outside taps do not
     * close it, so the caller must call show() and later dismiss() it.
     */
    fun createProgressDialog(mContext: Context, message: String,
                             mLayoutInflater: LayoutInflater): AlertDialog {

        val alert = AlertDialog.Builder(mContext)

        val view = mLayoutInflater.inflate(R.layout.custom_progress_dialog, null)

        val t = view.findViewById<View>(R.id.custom_progress_dialog_message) as TextView
        t.text = message
        alert.setView(view)
        alert.setCancelable(false)

        return alert.create()
    }


    /**
     * Shares the product as plain text through the system chooser, then logs the share with
     * source. The text is the formatted message, two nextline strings, then either a deep link or
     * the product URL.
     */
    fun shareProduct(mContext: Context, mProduct: ProductModel, source: String) {
        var product_title = mProduct.title
        // The selected-language title is used only when language selection is on and that title is
        // non-empty.
        if (CleverTapHelper.getInstance(mContext).isLanguageSelectionEnabled() && !TextUtils.isEmpty(mProduct.product_selected_lang_title)) {
            product_title = mProduct.product_selected_lang_title
        }
        var shareText: String

        var n: Spanned
        // fromHtml turns title markup into styled text; an empty title becomes a single space so
        // the formatted message still gets a value.
        if (!TextUtils.isEmpty(product_title))
            n = Html.fromHtml(product_title)
        else
            n = Html.fromHtml(" ")

        // Deep link is host + product suburl + product_id; with deep linking off or settings not
        // loaded, productURL is appended instead.
        if (AppConfig.appSettings != null && AppConfig.appSettings.is_deep_linking_enable()) {
            shareText = String.format(mContext.getString(R.string.product_share_message1),
                    mContext.getString(R.string.app_name), n) + mContext.getString(R.string.nextline) + mContext.getString(R.string.nextline) + mContext.getString(R.string.deep_link_host) + mContext.getString(R.string.deep_link_product_suburl) + mProduct.product_id
        } else {
            shareText = String.format(mContext.getString(R.string.product_share_message1),
                    mContext.getString(R.string.app_name), n) + mContext.getString(R.string.nextline) + mContext.getString(R.string.nextline) + mProduct.productURL
        }

        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText)
        mContext.startActivity(Intent.createChooser(sharingIntent, "Sharing " + n + " via " + mContext.getString(R.string.app_name)))
        // Logging runs only after startActivity returns, so an exception from it skips the event.
        PAEventLogger.getInstance(mContext).logProductShareAnalytics(mContext, mProduct, source)

    }

    /**
     * Fills a CleverTap inbox style config with the header theme's background, text and icon
     * colours and the given title, then hands it to AppSession. AppConfig.appSettings is
     * dereferenced directly here, so it must be loaded first.
     */
    fun applyHeaderTheme(mContext: Context, finalTitle: String) {
        var config = CTInboxStyleConfig()
        var bgcolor = ""

        var textColor = ""
        var iconColor = ""

        // Null or empty theme colours become empty strings, so the config never receives null for
        // these three values.
        bgcolor = if (!TextUtils.isEmpty(AppConfig.appSettings.getHeaderThemeModel().getBg_color())) {
            AppConfig.appSettings.getHeaderThemeModel().getBg_color()

        } else {
            ""
        }
        textColor = if (!TextUtils.isEmpty(AppConfig.appSettings.getHeaderThemeModel().getText_color())) {
            AppConfig.appSettings.getHeaderThemeModel().getText_color()
        } else {
            ""
        }

        iconColor = if (!TextUtils.isEmpty(AppConfig.appSettings.getHeaderThemeModel().getIcon_color())) {
            AppConfig.appSettings.getHeaderThemeModel().getIcon_color()
        } else {
            ""
        }

        config.setBackButtonColor(iconColor)
        config.setNavBarTitleColor(textColor)
        config.setNavBarTitle(finalTitle)
        config.setNavBarColor(bgcolor)
        config.setFirstTabTitle("")


        AppSession.getInstance(mContext).applyHeaderConfig(config)

    }

    /**
     * Creates a CleverTap channel for each entry of the notification_channels JSON array resource,
     * shaped like [{"notification_channel_id":"orders","notification_channel_name":"Orders"}]. Any
     * exception, such as bad JSON or a missing id or name, ends the loop silently, keeping
     * channels already made.
     */
    fun createNotificationChannels(mContext: Context) {
        try {
            if (!android.text.TextUtils.isEmpty(mContext.getString(R.string.notification_channels))) {
                var arr = JSONArray(mContext.getString(R.string.notification_channels))
                for (i in 0 until arr.length()) {
                    var nObject = arr.getJSONObject(i)
                    var nid = nObject.getString("notification_channel_id")
                    var nName = nObject.getString("notification_channel_name")

                    var nDescription: String = ""
                    // A missing or JSON-null description becomes an empty string.
                    if (!nObject.isNull("notification_channel_description")) {
                        nDescription = nObject.getString("notification_channel_description")
                    }
                    com.clevertap.android.sdk.CleverTapAPI.createNotificationChannel(mContext.getApplicationContext(), nid, nName, nDescription, 5, true)
                }
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * Returns the first object in the same resource whose notification_channel_id exactly equals
     * channel_name; the name field is not compared. Null means no match, an empty resource or a
     * parse error.
     */
    fun getNotificationChannel(mContext: Context, channel_name: String): JSONObject? {
        try {
            if (!android.text.TextUtils.isEmpty(mContext.getString(R.string.notification_channels))) {
                var arr = JSONArray(mContext.getString(R.string.notification_channels))
                for (i in 0 until arr.length()) {
                    var nObject = arr.getJSONObject(i)
                    var nid = nObject.getString("notification_channel_id")
                    if (nid.equals(channel_name))
                        return nObject
                }
            }
        } catch (ex: Exception) {
        }
        return null
    }


    fun getCustomerAccountSettings(mContext: Context): String {
        return Utility.getInstance(mContext).getCustomerAccountSettings()

    }

    /**
     * Picasso load whose ImageLoadCallback reveals the view when it finishes, with the payment
     * drawable on error; an empty src skips loading and shows that drawable at once.
     */
    fun loadImageWithCallback(mContext: Context, imageView: ImageView, src: String) {
        if (!TextUtils.isEmpty(src)) {
            Picasso.with(mContext).load(src).into(imageView, ImageLoadCallback(imageView))
        } else {
            imageView.setVisibility(View.VISIBLE)
            imageView.setImageResource(R.drawable.payment)
        }
    }

    /**
     * Asks the package manager for info on the package named by uri; finding it means installed.
     * Only NameNotFoundException becomes false, after printing its stack trace; other exceptions
     * propagate.
     */
    fun isPackageInstalled(mContext: Context, uri: String): Boolean {
        try {
            mContext.packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Pins the sticker to the product image's top or bottom edge and to the parent's start or end.
     * The params must be RelativeLayout.LayoutParams or the cast throws; a null or unknown
     * position changes nothing.
     */
    fun positionStickerRelative(layout_sticker: LinearLayout, stickerposition: String?, imageview_product: ImageView) {
        when (stickerposition) {
            "top-right" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                // The opposite vertical rule is removed first so a sticker moved from bottom to
                // top is not bound to both edges.
                params.removeRule(RelativeLayout.ALIGN_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_TOP, imageview_product.id)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = params

            }
            "top-left" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_TOP, imageview_product.id)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = params

            }
            "bottom-left" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_TOP)
                params.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = params

            }
            "bottom-right" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_TOP)
                params.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)

                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = params

            }
        }
    }

    /**
     * Same corner mapping as positionStickerRelative, but against the parent's own top and bottom;
     * the same cast requirement and no-op for unknown positions hold.
     */
    fun positionSticker(layout_sticker: LinearLayout, position: String) {
        when (position) {
            "top-right" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = params

            }
            "top-left" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = params

            }
            "bottom-left" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = params

            }
            "bottom-right" -> {
                var params: RelativeLayout.LayoutParams = layout_sticker.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = params

            }
        }
    }

    /**
     * Only pb_main's visibility changes; any exception from it is swallowed.
     */
    fun showProgressBar(context: Context, imageView: ImageView, pb_main: DotProgressBar) {
        try {

            pb_main.visibility = View.VISIBLE
        } catch (ex: Exception) {

        }
    }

    /**
     * Example: resolveLayoutId("3", "2") recurses once as ("2", "2") and returns "2", while ("1",
     * "2") returns "1"; the recursion never goes deeper because its two arguments are equal.
     */
    fun resolveLayoutId(originalLayoutId: String, fallbackLayoutId: String): String {
        // "1" or a match with the fallback is kept, otherwise the fallback is resolved instead
        return when {
            originalLayoutId == "1" -> originalLayoutId
            originalLayoutId.equals(fallbackLayoutId) -> originalLayoutId
            else -> resolveLayoutId(fallbackLayoutId, fallbackLayoutId)
        }

    }

    /**
     * Collects each object's namespace string in list order; objects lacking the key are skipped,
     * duplicates are kept, and an empty list yields an empty result.
     */
    @Throws(JSONException::class)
    fun extractNamespaces(jsonMetaList: ArrayList<JSONObject>): ArrayList<String> {
        var namespaces: ArrayList<String> = ArrayList()
        if (jsonMetaList.size > 0) {
            for (i in 0 until jsonMetaList.size) {
                var jsonObject = jsonMetaList[i]
                if (jsonObject.has("namespace")) {
                    namespaces.add(jsonObject.getString("namespace"))
                }
            }
        }
        return namespaces
    }

    /**
     * Each filter with a positive selected count becomes a parenthesised OR of id==value terms,
     * and the groups join with AND. Example: color red and blue plus size M give (color==red OR
     * color==blue) AND (size==M).
     */
    fun buildFilterQuery(filterModelsArrayList: ArrayList<FilterModel>): String {
        var query: String = ""
        if (filterModelsArrayList.size - 1 >= 0) {
            for (i in 0..filterModelsArrayList.size - 1) {
                var filterModel: FilterModel = filterModelsArrayList[i]
                // Filters whose selected count is zero or less are skipped, so no selections yield
                // an empty string.
                if (filterModel.getValues_selected_count() > 0) {
                    var valueQuery = ""
                    // Selected values win; only when there are none do the filter's required
                    // values supply the terms.
                    if (filterModel.getSelectedValues().size > 0) {
                        if (filterModel.getSelectedValues().size - 1 >= 0) {
                            for (j in 0..filterModel.getSelectedValues().size - 1) {
                                var valueModel: FilterValueModel = filterModel.getSelectedValues().get(j)
                                if (!TextUtils.isEmpty(valueQuery)) {
                                    valueQuery += " OR "
                                }
                                // Ids and values are joined as stored, with no quoting or
                                // escaping.
                                valueQuery += valueModel.id + "==" + valueModel.value
                            }
                        }

                    } else if (filterModel.getValues() != null) {
                        if (filterModel.getValues().size - 1 >= 0) {
                            for (j in 0..filterModel.getValues().size - 1) {
                                var valueModel: FilterValueModel = filterModel.getValues().get(j)
                                if (valueModel.isRequired()) {
                                    if (!TextUtils.isEmpty(valueQuery)) {
                                        valueQuery += " OR "
                                    }
                                    valueQuery += valueModel.id + "==" + valueModel.value
                                }

                            }
                        }

                    }
                    if (!TextUtils.isEmpty(query)) {
                        query += " AND "
                    }
                    // A counted filter with no selected or required values still appends (), since
                    // valueQuery stays empty.
                    query += "(" + valueQuery + ")"
                }
            }
        }
        return query
    }


}
