package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.o;
import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.api.CustomerDeleteTask;
import ecommerce.plobalapps.shopify.api.ForgetPasswordRequest;
import ecommerce.plobalapps.shopify.api.RenewSessionRequest;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Handles request Messages and analytics events. Replies go back through each Message's replyTo,
 * and most failures are sent to ErrorReportTask instead of being thrown.
 */
public class RequestHandler implements Config{


    /**
     * Shared by every instance. Every method reads it, so it must be set before any of them runs.
     */
    private static Context mContext;

    //analytics events

    private void sendCleverTapRemoveCartAnalytics(Bundle bundle,ShoppingCartItem shoppingCartItem) {
        try {
            CleverTapHelper cleverTapHelper =  CleverTapHelper.getInstance(mContext.getApplicationContext());
            ProductModel produtModal = shoppingCartItem.getProduct();
            // If no variant matches the id, the variant calls below throw, the catch reports it,
            // and no event is pushed.
            Variant variant = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(), produtModal.getVariantList());
            HashMap<String,Object> map=new HashMap<String,Object>();

            map.put(mContext.getString(StringResources.tag_analytics_macro_product_id),produtModal.getProduct_id());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_title),produtModal.getTitle());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_price),String.valueOf(variant.getPrice()));
            map.put(mContext.getString(StringResources.tag_analytics_macro_variant_id),variant.getVariants_Id());
            map.put(mContext.getString(StringResources.tag_analytics_macro_variant_name),variant.getTitle());
            // Quantity is sent as text, so 3 becomes "3".
            map.put(mContext.getString(StringResources.tag_analytics_macro_quantity),"" + shoppingCartItem.getQuantity());

            // Host, sub-URL and product id are joined with no separator, so any slashes must come
            // from the resources.
            String productUrl = mContext.getString(StringResources.deep_link_host) + mContext.getString(StringResources.deep_link_product_suburl) + produtModal.getProduct_id();
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_url),productUrl);
            String productImageUrl="";
            // Only the variant's first image is used. An empty src there also falls back to the
            // product image below.
            if(variant.getImageInfoArrayList()!=null && variant.getImageInfoArrayList().size()>0){
                productImageUrl=((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
            }
            // Fall back to the product image when the variant has none
            if(TextUtils.isEmpty(productImageUrl)){
                if(produtModal.getImageInfo()!=null && !TextUtils.isEmpty(produtModal.getImageInfo().getSrc()) ){
                    productImageUrl=produtModal.getImageInfo().getSrc();
                }
            }
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_image_url),productImageUrl);
            map.put(mContext.getString(StringResources.tag_analytics_macro_platform),mContext.getString(StringResources.tag_analytics_macro_value_platform));
            map.put(mContext.getString(StringResources.tag_analytics_macro_ecom_platform),mContext.getString(StringResources.tag_analytics_macro_value_ecom_platform));

            JSONObject actions = new JSONObject();
            String featureValue=mContext.getString(StringResources.tag_analytics_cart);
            actions.put(mContext.getString(StringResources.tag_analytics_feature_name), featureValue);
            String actionValue=mContext.getString(StringResources.action_remove_from_cart);

            // Only the presence of the key counts, not its value, so even a false value marks the
            // removal as out of stock.
            if(bundle.containsKey(mContext.getString(StringResources.outOfStock))){
                actionValue=mContext.getString(StringResources.action_remove_from_cart_out_of_stock);
            }
            actions.put(mContext.getString(StringResources.tag_analytics_action), actionValue);
            cleverTapHelper.pushEvent(map, actions);
        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private void sendCleverTapWishlistAddAnalytics(Bundle data,ProductModel modal,Variant variant,String action,Message msg ) {
        try {
            CleverTapHelper cleverTapHelper =  CleverTapHelper.getInstance(mContext.getApplicationContext());
            HashMap<String,Object> map=new HashMap<String,Object>();
            map.put(mContext.getString(StringResources.tag_analytics_macro_action),action);
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_id),modal.getProduct_id());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_title),modal.getTitle());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_price),String.valueOf(variant.getPrice()));
            String productUrl = mContext.getString(StringResources.deep_link_host) + mContext.getString(StringResources.deep_link_product_suburl) + modal.getProduct_id();
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_url),productUrl);
            String productImageUrl="";
            if(modal.getImageInfo()!=null && !TextUtils.isEmpty(modal.getImageInfo().getSrc()) ){
                productImageUrl=modal.getImageInfo().getSrc();
            }
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_image_url),productImageUrl);

            map.put(mContext.getString(StringResources.tag_analytics_macro_platform),mContext.getString(StringResources.tag_analytics_macro_value_platform));
            map.put(mContext.getString(StringResources.tag_analytics_macro_ecom_platform),mContext.getString(StringResources.tag_analytics_macro_value_ecom_platform));

            // The comparison ignores case. A null or empty action always gives "false".
            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(StringResources.tag_clever_tap_favourite_added))){
                map.put(mContext.getString(StringResources.tag_analytics_send_ga),"true");
            }else{
                map.put(mContext.getString(StringResources.tag_analytics_send_ga),"false");
            }

            JSONObject actions = new JSONObject();
            String featureValue=mContext.getString(StringResources.tag_analytics_pdp);
            // The caller may override the feature name, and the PDP name is the default. A key
            // that is present but holds null puts null, and JSONObject.put then drops the key.
            if(data.containsKey(mContext.getString(StringResources.tag_analytics_feature_name))){
                featureValue=data.getString(mContext.getString(StringResources.tag_analytics_feature_name));
            }
            actions.put(mContext.getString(StringResources.tag_analytics_feature_name),featureValue);
            actions.put(mContext.getString(StringResources.tag_analytics_action),mContext.getString(StringResources.action_add_to_favorite));
            cleverTapHelper.pushEvent(map,actions);
            o.i();

            // Log the like/unlike activity to LimeSpot when that integration is on
            if(AppConfig.LimeSpot.enabled){
                Bundle lipmibundle=new Bundle();
                lipmibundle.putString("TAG","LIMESPOT");
                lipmibundle.putString(mContext.getString(StringResources.type),"ACTIVTY_LOG");
                lipmibundle.putString("ID",modal.getProduct_id());
                // This uses the same test as the send flag above, so "true" always pairs with
                // ItemLike.
                if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(StringResources.tag_clever_tap_favourite_added))){
                    lipmibundle.putString("ACTIVTY_LOG","ItemLike");
                }else{
                    lipmibundle.putString("ACTIVTY_LOG","ItemUnlike");
                }
                // This replaces the caller's Message data, so the integration request sees only
                // these keys.
                msg.setData(lipmibundle);
                _handleIntegrationsRequest(msg);
            }

        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Replies only when there is no connection or no data. Both replies carry the original what so
     * the caller can match them.
     */
    private void _handleGetCountryList(Message msg) {

        try {
            if (msg.getData() != null) {

                boolean status = plobalapps.android.baselib.network.NetworkUtility.getInstance(mContext).isConnected();
                if (!status) {

                    try {
                        String tag = mContext.getResources().getString(StringResources.tag_no_internet);
                        Message message = Message.obtain(null, msg.what);
                        Bundle bundle = new Bundle();
                        // Together with the TAG, this tells the caller the device is offline,
                        // unlike the no-data reply below, which has no TAG.
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG", tag);
                        bundle.putString(mContext.getResources().getString(StringResources.message), mContext.getResources().getString(StringResources.internet_unavailble));
                        message.setData(bundle);
                        // A null replyTo throws here. The exception is reported and no reply
                        // reaches the caller.
                        msg.replyTo.send(message);
                    }catch (Exception e){
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                    }

                }
            } else {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    //WEbservice
    private void _handleForgetPasswordRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            // A missing email key gives null, which is passed on unchanged.
            String email = data.getString(mContext.getString(StringResources.email));
            ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest(msg.what, msg.replyTo,mContext, email);
            forgetPasswordRequest.sendRequest();
        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * There is no catch here, so exceptions from building or sending the request reach the caller.
     * Null data sends nothing and no reply.
     */
    private void _handleRenewSessionRequest(Message msg){

        if(msg.getData()!=null){
            RenewSessionRequest renewSessionRequest = new RenewSessionRequest(msg.what, msg.replyTo,mContext);
            renewSessionRequest.sendRequest();
        }
    }

    private void _handleDeleteAccountRequest(Message msg){
        try{
            Bundle data=msg.getData();

            String source_screen=mContext.getString(StringResources.tag_analytics_macro_source_screen);
            String sourceList="";
            // Null data or a missing key leaves the source as an empty string.
            if(data!=null && data.containsKey(source_screen)){
                sourceList=data.getString(source_screen,"");
            }

            // This is always the string "1".
            String deviceVersionCode = String.valueOf(1);
            CustomerDeleteTask customerDeleteTask = new CustomerDeleteTask(msg.what, msg.replyTo,mContext,sourceList,deviceVersionCode);
            customerDeleteTask.sendRequest();

        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

}
