package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.parser.ImageParser;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.utils.AppSession;

/**
 * Loads the home screen's banners and promos from the shop's app proxy (getHomePageResources),
 * keeps them in the session and replies under what with the banners and under 3 with the promos:
 * REQUEST_STATUS, SHOW (whether the home settings show them) and R.string.list, at most the home
 * settings' limit of them (-1: no limit). A failed load answers REQUEST_STATUS false to both.
 */
public class BannerRequestTask extends ReplyTask {
    private static final int PROMO_REPLY = 3;

    public BannerRequestTask(int what, Messenger replyTo, Context context) {
        super(what, replyTo, context);
    }

    public void start() {
        Utility utility = Utility.getInstance(context);
        new PlainGetRequest().fetch(utility.getURL(19)).subscribeOn(Schedulers.io()).subscribe(body -> {
            JSONObject resources = new JSONObject(body);
            AppSession session = AppSession.getInstance(context);
            replyBanners(what, banners(utility, resources, "banner", R.string.tag_banner_limit, session.getBannerList()),
                    R.string.tag_show_banner_images_on_home);
            replyBanners(PROMO_REPLY, banners(utility, resources, "promo", R.string.tag_promo_limit, session.getPromoList()),
                    R.string.tag_show_promo_images_on_home);
        }, error -> {
            replyBanners(what, null, 0);
            replyBanners(PROMO_REPLY, null, 0);
        });
    }

    /** The banners of one kind, cut to the limit the preference limitKey holds, also put into the session's list. */
    private ArrayList<BannerModel> banners(Utility utility, JSONObject resources, String kind, int limitKey, ArrayList<BannerModel> sessionList) {
        JSONObject block = new JSONObject();
        try {
            block.put("data", resources.optJSONArray(kind));
        } catch (Exception ignored) {
        }
        ArrayList<BannerModel> banners = DynamicLayoutUtility.getInstance().getBannerList(context, utility, new ImageParser(context), block);
        banners = banners == null ? new ArrayList<>() : banners;
        int limit = preferences().getInt(context.getString(limitKey), -1);
        if (limit >= 0 && banners.size() > limit) {
            banners = new ArrayList<>(banners.subList(0, limit));
        }
        sessionList.clear();
        sessionList.addAll(banners);
        return banners;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Replies the banners (null: the load failed), shown when the preference showKey is not false. */
    private void replyBanners(int code, ArrayList<BannerModel> banners, int showKey) {
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_STATUS", banners != null);
        if (banners != null) {
            data.putBoolean("SHOW", preferences().getBoolean(context.getString(showKey), true));
            data.putParcelableArrayList(context.getString(R.string.list), banners);
        }
        reply(code, data);
    }
}
