/*
 * The body of an impression post: which app's promo screen was shown, to whose install, in which
 * screen version, platform and language.
 */
package com.quarito.promo;

import java.util.HashMap;

class ImpressionPostBody extends HashMap<String, Object> {
    ImpressionPostBody(String appId, String subId, String uuid, int screenVersion, String platform, String languageCode) {
        put("app_id", appId);
        put("sub_id", subId);
        put("uuid", uuid);
        put("version", screenVersion);
        put("platform", platform);
        put("lang", languageCode);
    }
}
