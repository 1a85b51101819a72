package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import ecommerce.plobalapps.shopify.AppConstants;
import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.api.AddressListTask;
import ecommerce.plobalapps.shopify.api.AddressRequestTask;
import ecommerce.plobalapps.shopify.api.AdminRequestTask;
import ecommerce.plobalapps.shopify.api.DefaultAddressRequestTask;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.parser.ImageParser;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Handles in-process requests for layouts, addresses and config values. Replies go to msg.replyTo
 * and reuse msg.what so the sender can match each answer to its request.
 */
public class RequestHandler implements Config {
    private static Context mContext;
    private static AppSession appDataHandler;


    /**
     * Builds the home layout list from the arrangement JSON. Items with "show" set to false are
     * skipped. Missing fields default to "", 0 or false.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray mJsonArr) {
        ArrayList<LayoutModel> mArrangementModelList = new ArrayList<LayoutModel>();
        DynamicLayoutUtility dynamicLayoutInstance = DynamicLayoutUtility.getInstance();
        try {
            CartDatabaseHelper mCartDatabase = new CartDatabaseHelper(mContext);
            Utility mUtilityInstance = Utility.getInstance(mContext);
            ImageParser mImageParser = new ImageParser(mContext);

            // Offset added to every position when the dummy search bar comes first
            int itemCount = 0;
            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7")) {
                //Adding dummy layout
                LayoutModel mLayoutModel = new LayoutModel();
                mLayoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                mLayoutModel.setPosition(0);
                mArrangementModelList.add(mLayoutModel);
                itemCount++;
            }
            for (int countIndex = 0; countIndex < mJsonArr.length(); countIndex++) {
                JSONObject mJsonArrItem = (JSONObject) mJsonArr.getJSONObject(countIndex);
                // Items without a "show" flag are shown
                boolean itemAvailability = true;
                if (!mJsonArrItem.isNull("show")) {
                    itemAvailability = mJsonArrItem.getBoolean("show");
                }

                if (!itemAvailability) {
                    continue;
                }

                LayoutModel mLayoutModel = new LayoutModel();
                // Position follows the JSON index plus the offset, not the list index, so hidden
                // items leave gaps. With menu type "7", and JSON items 0 and 2 shown but item 1
                // hidden, the layouts get positions 1 and 3.
                mLayoutModel.setPosition(countIndex + itemCount);
                int mLimit = 0;
                if (!mJsonArrItem.isNull("limit")) {
                    mLimit = mJsonArrItem.getInt("limit");
                }
                mLayoutModel.setLimit(mLimit);
                // This keeps the configured limit, because the type cases below may lower the
                // working limit to the size of the loaded data.
                mLayoutModel.setOriginalLimit(mLimit);
                String mLayoutType = "";
                if (!mJsonArrItem.isNull("type")) {
                    mLayoutType = mJsonArrItem.getString("type");
                }
                mLayoutModel.setType(mLayoutType);
                String id = "";
                if (!mJsonArrItem.isNull("id")) {
                    id = mJsonArrItem.getString("id");
                }
                mLayoutModel.setId(id);
                mLayoutModel.setLayout_id(!mJsonArrItem.isNull("layout_id") ? mJsonArrItem.getString("layout_id") : "");
                mLayoutModel.setName(!mJsonArrItem.isNull("name") ? mJsonArrItem.getString("name") : "");
                mLayoutModel.setUrl(!mJsonArrItem.isNull("url") ? mJsonArrItem.getString("url") : "");
                boolean cacheDisabled = false;
                if (!mJsonArrItem.isNull("cache_disabled")) {
                    cacheDisabled = mJsonArrItem.getBoolean("cache_disabled");
                }
                mLayoutModel.setCache_disabled(cacheDisabled);
                // Types not listed here are still added, with only the common fields set.
                switch (mLayoutType) {
                    case "banner": {
                        mLayoutModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mJsonArrItem));
                        // A null banner list forces the limit to 0. Otherwise the limit is capped
                        // at the list size, so a limit of 10 with 4 banners becomes 4 while the
                        // original limit stays 10.
                        if (mLayoutModel.getList() == null) {
                            mLayoutModel.setLimit(0);
                        } else {
                            int mListSize = mLayoutModel.getList().size();
                            if (mLayoutModel.getLimit() > mListSize) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        if (!mJsonArrItem.isNull("slide_time")) {
                            mLayoutModel.setTimer(mJsonArrItem.getString("slide_time"));
                        }
                        break;
                    }
                    case "promo":
                    case "animated_promo": {
                        mLayoutModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mJsonArrItem));
                        if (mLayoutModel.getList() == null) {
                            mLayoutModel.setLimit(0);
                        } else {
                            int mListSize = mLayoutModel.getList().size();
                            if (mLayoutModel.getLimit() > mListSize) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "announcement_promo": {
                        mLayoutModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mJsonArrItem));
                        if (mLayoutModel.getList() == null) {
                            mLayoutModel.setLimit(0);
                        } else {
                            int mListSize = mLayoutModel.getList().size();
                            if (mLayoutModel.getLimit() > mListSize) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "staggered": {
                        ArrayList<LayoutModel> mStaggeredModelList = new ArrayList<LayoutModel>();
                        JSONArray mDataArray = mJsonArrItem.getJSONArray("data");
                        // Each data entry becomes a child layout with its own banner list and
                        // capped limit. The first entry without a limit takes the parent's limit.
                        for (int plusIndex = 0; plusIndex < mDataArray.length(); plusIndex++) {
                            JSONObject mItem = mDataArray.getJSONObject(plusIndex);
                            LayoutModel mLPModel = new LayoutModel();
                            // Items without a limit keep the last limit read
                            if (!mItem.isNull("limit")) {
                                mLimit = mItem.getInt("limit");
                            }
                            mLPModel.setLimit(mLimit);
                            mLPModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mItem));
                            if (mLPModel.getList() == null) {
                                mLPModel.setLimit(0);
                            } else {
                                int mListSize = mLPModel.getList().size();
                                if (mLPModel.getLimit() > mListSize) {
                                    mLPModel.setLimit(mListSize);
                                }
                            }
                            mStaggeredModelList.add(mLPModel);
                        }
                        mLayoutModel.setLayoutModels(mStaggeredModelList);
                        break;
                    }
                    case "productcollection": {
                        //Get collection id
                        CategoryModel mCategoryModel = new CategoryModel();
                        mCategoryModel.setCategory_id(id);
                        String mTags = "";
                        mCategoryModel.setTags(mTags);
                        if (!mJsonArrItem.isNull("sort_type")) {
                            mCategoryModel.setSortOrder(mJsonArrItem.getString("sort_type"));
                        }
                        mLayoutModel.setCategoryModel(mCategoryModel);
                        //Get products from database for collection
                        ArrayList<ProductModel> mProductModelList = mImageParser.parseProducts(mCartDatabase.getProductsData(id), mContext.getString(AppConstants.StringResources.source_screen_home));
                        mLayoutModel.setProductModel(mProductModelList);
                        if (mProductModelList != null) {
                            int mListSize = mProductModelList.size();
                            // The limit is capped only when products exist. A limit of 6 with 3
                            // cached products becomes 3, but with 0 products it stays 6.
                            if (mLayoutModel.getLimit() > mListSize && mListSize > 0) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "products": {
                        ArrayList<ProductModel> mProductList = mImageParser.parseProducts(mCartDatabase.getProductsData(id), mContext.getString(AppConstants.StringResources.source_screen_home));
                        if (mProductList != null) {
                            // Products are reordered to follow the id value before the limit is
                            // capped against the sorted list.
                            ArrayList<ProductModel> mSortedProductList = mUtilityInstance.sortProductsByIds(id, mProductList);
                            mLayoutModel.setProductModel(mSortedProductList);
                            int mListSize = mSortedProductList.size();
                            if (mLayoutModel.getLimit() > mListSize && mListSize > 0) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "limespot": {
                        if (!mJsonArrItem.isNull("end_point")) {
                            String mEndPoint = mJsonArrItem.getString("end_point");
                            mLayoutModel.setExtra_details(mEndPoint);
                        }
                        CategoryModel mCategoryModel = new CategoryModel();
                        mCategoryModel.setCategory_id(id);
                        String mTags = "";
                        mCategoryModel.setTags(mTags);
                        if (!mJsonArrItem.isNull("sort_type")) {
                            mCategoryModel.setSortOrder(mJsonArrItem.getString("sort_type"));
                        }
                        mLayoutModel.setCategoryModel(mCategoryModel);
                        // This fallback runs after the category model has taken its id. The
                        // category keeps the empty id, while the cache lookup below uses the end
                        // point.
                        if (TextUtils.isEmpty(id)) {
                            id = mLayoutModel.getExtra_details();
                        }
                        // When caching is disabled, no product list is attached. The layout then
                        // carries only its common fields, the end point and the category.
                        if (!cacheDisabled) {
                            // The cache key is the type joined with the id, so it reads "limespot"
                            // followed by the id or end point.
                            ArrayList<ProductModel> mProductModelList = mImageParser.parseProducts(mCartDatabase.getProductsData(mLayoutModel.getType() + id), mContext.getString(AppConstants.StringResources.source_screen_home));
                            mLayoutModel.setProductModel(mProductModelList);
                            if (mProductModelList != null) {
                                int mListSize = mProductModelList.size();
                                if (mLayoutModel.getLimit() > mListSize && mListSize > 0) {
                                    mLayoutModel.setLimit(mListSize);
                                }
                            }
                        } else {
                            break;
                        }
                        break;
                    }

                }
                try {
                    mArrangementModelList.add(mLayoutModel);
                } catch (Exception ex) {
                    return mArrangementModelList;
                }


            }
        } catch (Exception ex) {
            // Any JSON error, such as a "staggered" item without "data" or a wrongly typed field,
            // ends the whole parse and returns only the layouts added before that item.
            return mArrangementModelList;
        }
        return mArrangementModelList;
    }


    /**
     * The request is chosen by the "TAG" value, compared case-insensitively with string resources.
     * A tag that matches none of the branches gets no reply.
     */
    private void _handleAddressRequest(Message msg) {

        Bundle data = msg.getData();
        if (data != null) {
            String mLocalRequest = data.getString("TAG");
            String mEmail = "";
            // The guest email stays "" when its key is absent, and that sends the request down the
            // non-guest paths below.
            if (data.containsKey(mContext.getString(StringResources.guest_email))) {
                mEmail = data.getString(mContext.getString(StringResources.guest_email));
            }
            if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.list))) {
                try {
                    // Without a guest email, the list comes from AddressListTask. With one, an
                    // AddressRequestTask is given a model that holds only that email.
                    if (TextUtils.isEmpty(mEmail)) {
                        AddressListTask addrListTask = new AddressListTask(msg.what, msg.replyTo, mContext, mLocalRequest, null);
                        addrListTask.start();
                    } else {
                        AddressModel mAddressModel = new AddressModel();
                        mAddressModel.setEmail(mEmail);
                        AddressRequestTask addrRequestTask = new AddressRequestTask(msg.what, msg.replyTo, mContext, mAddressModel, mLocalRequest, null);
                        addrRequestTask.start();
                    }

                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.add)) || mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.tag_update))
                    || mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.delete))) {
                try {
                    // Without a guest email, the address is taken from the session. With one, it
                    // is taken from the parcelable in the request bundle.
                    if (TextUtils.isEmpty(mEmail)) {
                        AddressModel mAddressModel = appDataHandler.getAddressModel();
                        DefaultAddressRequestTask defaultRequest = new DefaultAddressRequestTask(msg.what, msg.replyTo, mContext, mAddressModel, mLocalRequest, null);
                        defaultRequest.start();
                    } else {
                        AddressModel mAddressModel = data.getParcelable(mContext.getResources().getString(AppConstants.StringResources.address_model));
                        AddressRequestTask addrRequestTask = new AddressRequestTask(msg.what, msg.replyTo, mContext, mAddressModel, mLocalRequest, null);
                        addrRequestTask.start();
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.config))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mContext.getString(AppConstants.StringResources.config));
                    JSONObject mConfigObj = new JSONObject();

                    // Edit and remove are always reported as available.
                    mConfigObj.put(mContext.getString(StringResources.my_address_edit_avail), true);
                    mConfigObj.put(mContext.getString(StringResources.my_address_remove_avail), true);

                    messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.countries))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mLocalRequest);
                    // Countries, states and cities all reply with an empty list under their
                    // resource key.
                    ArrayList<AddressModel> mCountries = new ArrayList<AddressModel>();
                    messagebundle.putSerializable(mContext.getString(AppConstants.StringResources.countries), mCountries);
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.states))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mLocalRequest);
                    messagebundle.putSerializable(mContext.getString(AppConstants.StringResources.states), new ArrayList<AddressModel>());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.cities))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mLocalRequest);
                    messagebundle.putSerializable(mContext.getString(AppConstants.StringResources.cities), new ArrayList<AddressModel>());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

        } else {
            // A message without a bundle gets REQUEST_STATUS false and no TAG.
            try {
                Message sendMessage = Message.obtain(null, msg.what);
                Bundle messagebundle = new Bundle();
                messagebundle.putBoolean("REQUEST_STATUS", false);
                sendMessage.setData(messagebundle);
                msg.replyTo.send(sendMessage);
            } catch (Exception ex) {
                new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        }
    }


    /**
     * Replies with the shipping-charge and more-section flags from the preferences file named
     * after the package. Both flags default to true when unset. Unlike the other replies, this one
     * carries no TAG.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        try {
            Message sendMessage = Message.obtain(null, msg.what);
            Bundle messagebundle = new Bundle();
            JSONObject mConfigObj = new JSONObject(); //Config Object
            messagebundle.putBoolean("REQUEST_STATUS", true);
            SharedPreferences appSharePref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean displayShippingCharges = appSharePref.getBoolean(mContext.getString(StringResources.tag_displayShppingCharges), true);
            boolean isDisplayMoreSection = appSharePref.getBoolean(mContext.getString(StringResources.tag_moreInfoFromPDP), true);
            mConfigObj.put(mContext.getString(StringResources.shipping_charge), displayShippingCharges);
            mConfigObj.put(mContext.getString(StringResources.is_more_section), isDisplayMoreSection);
            messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
            sendMessage.setData(messagebundle);
            msg.replyTo.send(sendMessage);
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }


    }


    /**
     * Builds the config for the payment result screen. When both the SDK key and the app id are
     * set, AdminRequestTask receives the partly filled config and sends the reply. Otherwise the
     * reply is built here with a title and a message.
     */
    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle data = msg.getData();
        try {
            Message sendMessage = Message.obtain(null, msg.what);
            Bundle messagebundle = new Bundle();
            JSONObject mConfigObj = new JSONObject(); //Config Object
            messagebundle.putBoolean("REQUEST_STATUS", true);
            messagebundle.putString("TAG", mContext.getString(AppConstants.StringResources.config));

            Utility mUtility = Utility.getInstance(mContext);
            // The payment-due entry is added only when both SDK values are set. It must be in
            // place before the config object is handed to AdminRequestTask below.
            if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                //Show payment due conditions
                SDKUtility sdkUtPlus = SDKUtility.getInstance(mContext);
                String paymentDue = sdkUtPlus.getCheckoutNew().m;
                mConfigObj.put(mContext.getString(StringResources.payment_due), paymentDue);
            }

            SharedPreferences appSharePref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            //Check for order tracking
            if (mUtility.IsUserLoggedIn()) {
                boolean showTrackOrderStatus = appSharePref.getBoolean(mContext.getString(StringResources.tag_showTrackOrder), false);
                mConfigObj.put(mContext.getString(StringResources.track_order_status), showTrackOrderStatus);
            } else {
                mConfigObj.put(mContext.getString(StringResources.track_order_status), false);
            }

            // The failure path is taken whenever the key is present, even if its value is empty.
            if (data.containsKey(mContext.getString(StringResources.tag_payment_failure))) {
                //We have payment failure
                if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                    // By this point the config object already holds the payment-due and tracking
                    // entries. Moving these calls above the puts would send the config without
                    // them.
                    AdminRequestTask mAdmin = new AdminRequestTask(msg.what, msg.replyTo, mContext, mConfigObj, true, "", null);
                    mAdmin.start();
                } else {
                    // The failure text from the request becomes the message, under the
                    // payment-failed title.
                    String message = data.getString(mContext.getString(StringResources.tag_payment_failure));
                    mConfigObj.put(mContext.getString(StringResources.message), message);
                    mConfigObj.put(mContext.getString(StringResources.title), mContext.getString(StringResources.title_payment_fail));
                    messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                }

            } else {
                if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                    AdminRequestTask mAdmin = new AdminRequestTask(msg.what, msg.replyTo, mContext, mConfigObj, true, "", null);
                    mAdmin.start();
                } else {
                    //Send success message from strings
                    String message = mContext.getString(StringResources.payment_success);
                    mConfigObj.put(mContext.getString(StringResources.message), message);
                    mConfigObj.put(mContext.getString(StringResources.title), mContext.getString(StringResources.title_thank_you));
                    messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Replies with the featured-products label when get_featured_title is true, and with the
     * all-products label otherwise. Both labels default to "" when unset.
     */
    private void _handleProductTitleRequest(Message msg) {
        Bundle data = msg.getData();
        try {
            boolean isFeatrued = data.getBoolean(mContext.getString(StringResources.get_featured_title), false);
            Message sendMessage = Message.obtain(null, msg.what);
            Bundle messagebundle = new Bundle();
            messagebundle.putBoolean("REQUEST_STATUS", true);
            messagebundle.putString("TAG", mContext.getString(AppConstants.StringResources.config));
            JSONObject mConfigObj = new JSONObject(); //Config Object
            SharedPreferences appSharePref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean showFeaturedIcon = appSharePref.getBoolean(mContext.getString(StringResources.tag_featured_products), true);
            if (isFeatrued) {
                //Return featured title
                String title = appSharePref.getString(mContext.getString(StringResources.tag_feature_product_label), "");
                mConfigObj.put(mContext.getString(StringResources.message), title);
            } else {
                //Return All products title
                String title = appSharePref.getString(mContext.getString(StringResources.tag_all_product_label), "");
                mConfigObj.put(mContext.getString(StringResources.message), title);
            }
            messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
            sendMessage.setData(messagebundle);
            msg.replyTo.send(sendMessage);
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }




}
