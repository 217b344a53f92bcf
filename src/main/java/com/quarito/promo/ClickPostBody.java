/*
 * The body of a click post: which app's promo screen, whose install, which screen version, and
 * the app tapped with the click's source.
 */
package com.quarito.promo;

import java.util.HashMap;

class ClickPostBody extends HashMap<String, Object> {
    ClickPostBody(String appId, String subId, String uuid, int screenVersion, String targetId, String type) {
        put("app_id", appId);
        put("sub_id", subId);
        put("uuid", uuid);
        put("version", screenVersion);
        put("target_id", targetId);
        put("type", type);
    }
}
