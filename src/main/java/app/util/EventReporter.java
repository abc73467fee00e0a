/*
 * Sends analytics events through EventTracker after stamping them with membership state read from
 * AppDataManager: is_vip, is_remove_ad and, for premium users only, a purchase_info object holding
 * the subscription product id. reportEvent and reportTypedEvent wrap the stamped params as
 * {event_type, info}, while reportInfo nests the stamp inside the caller's object. The caller's
 * JSONObject is changed in place, so reusing it carries the added keys into later calls.
 */
package app.util;

import com.bralazo.color.AppDataManager;

import org.json.JSONObject;

import app.logging.EventTracker;
import app.logging.LogLevel;

public abstract class EventReporter {

    /**
     * Any exception while building is printed and the partly built log is still sent. With null
     * params the first put throws, so an empty log goes out.
     */
    public static void reportEvent(String eventName, JSONObject params){
        JSONObject log = new JSONObject();
        try {
            params.put("is_vip", AppDataManager.getInstance().isPremium());
            params.put("is_remove_ad", AppDataManager.getInstance().isRemoveAds());

            if (AppDataManager.getInstance().isPremium()){
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", AppDataManager.getInstance().getPurchasedSub());
                params.put("purchase_info", purchaseInfo);
            }

            log.put("event_type", eventName);
            log.put("info", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTracker.sendEvent(log);
    }

    public static void report(String eventName, JSONObject params){
        reportEvent(eventName, params);
    }


    /**
     * No event_type is added here. Whatever params holds is sent, and any existing "info" key is
     * replaced by the membership stamp.
     */
    public static void reportInfo(JSONObject params){
        JSONObject info = new JSONObject();
        try {
            info.put("is_vip", AppDataManager.getInstance().isPremium());
            info.put("is_remove_ad", AppDataManager.getInstance().isRemoveAds());

            if (AppDataManager.getInstance().isPremium()){
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", AppDataManager.getInstance().getPurchasedSub());
                info.put("purchase_info", purchaseInfo);
            }

            params.put("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTracker.sendEvent(params);
    }

    /**
     * Builds the same {event_type, info} shape as reportEvent but passes it to sendLeveledEvent
     * together with level.
     */
    public static void reportTypedEvent(LogLevel level, String eventName, JSONObject params){
        JSONObject log = new JSONObject();
        try {
            params.put("is_vip", AppDataManager.getInstance().isPremium());
            params.put("is_remove_ad", AppDataManager.getInstance().isRemoveAds());

            if (AppDataManager.getInstance().isPremium()){
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", AppDataManager.getInstance().getPurchasedSub());
                params.put("purchase_info", purchaseInfo);
            }

            log.put("event_type", eventName);
            log.put("info", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTracker.sendLeveledEvent(level, log);
    }
}
