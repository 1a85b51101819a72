package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.parser.ImageParser;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;

/** Makes the layout blocks of the app config's arrangements (banners, categories) into the models the screens show. */
public class DynamicLayoutUtility {
    private static DynamicLayoutUtility instance;

    private DynamicLayoutUtility() {
    }

    public static synchronized DynamicLayoutUtility getInstance() {
        if (instance == null) {
            instance = new DynamicLayoutUtility();
        }
        return instance;
    }

    /**
     * The banners of a block's "data" entries (type of link, id, name, image), those with "show"
     * false left out; null when the block has no data.
     */
    public ArrayList<BannerModel> getBannerList(Context context, Utility utility, ImageParser imageParser, JSONObject block) {
        JSONArray data = block.optJSONArray("data");
        if (data == null) {
            return null;
        }
        ArrayList<BannerModel> banners = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null && item.optBoolean("show", true)) {
                BannerModel banner = new BannerModel();
                banner.setType_of_banner(item.optString("type"));
                banner.setBanner_id(item.optString("id"));
                banner.setBanner_name(item.optString("name"));
                banner.setBanner_image(imageParser.parse(context, item.optString("image")));
                banners.add(banner);
            }
        }
        return banners;
    }

    /**
     * The blocks of a category arrangement whose "parent_id" is parentId ("-1", the default, is
     * the top), those with "show" false left out, in order: a "category" block carries its
     * collection (id, name, sort order) and, as child blocks, the blocks whose parent it is; any
     * other block (a banner, ...) carries its banners.
     */
    public ArrayList<LayoutModel> getCategoryElementsList(Context context, JSONArray arrangement, String parentId) {
        ArrayList<LayoutModel> blocks = new ArrayList<>();
        for (int i = 0; i < arrangement.length(); i++) {
            JSONObject item = arrangement.optJSONObject(i);
            if (item == null || !item.optBoolean("show", true) || !parentId.equals(item.optString("parent_id", "-1"))) {
                continue;
            }
            LayoutModel block = new LayoutModel();
            block.setPosition(blocks.size());
            block.setType(item.optString("type"));
            block.setId(item.optString("id"));
            block.setName(item.optString("name"));
            block.setLayout_id(item.optString("layout_id"));
            block.setUrl(item.optString("url"));
            block.setLimit(item.optInt("limit"));
            block.setOriginalLimit(item.optInt("limit"));
            if ("category".equals(block.getType())) {
                CategoryModel category = new CategoryModel();
                category.setCategory_id(block.getId());
                category.setCategory_name(item.optString("name"));
                category.setSortOrder(item.optString("sort_type"));
                category.setTags("");
                block.setCategoryModel(category);
                block.setLayoutModels(getCategoryElementsList(context, arrangement, block.getId()));
            } else {
                block.setList(getBannerList(context, Utility.getInstance(context), new ImageParser(context), item));
            }
            blocks.add(block);
        }
        return blocks;
    }

    /** The category screen's theme: defaultConfig when the configuration has no "theme". */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject configuration, CategoryConfigModel defaultConfig) {
        return configuration == null || configuration.optJSONObject("theme") == null ? defaultConfig : new CategoryConfigModel();
    }
}
