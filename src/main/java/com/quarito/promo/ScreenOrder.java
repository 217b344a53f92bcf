/*
 * The order call's answer for the promo screen: the app ids in the order to show them, or null
 * when the answer has none.
 */
package com.quarito.promo;

import android.content.Context;

import java.util.HashMap;

class ScreenOrder {
    final Object[] ids;

    ScreenOrder(Context context, HashMap data) {
        this.ids = (Object[]) data.get("order");
    }
}
