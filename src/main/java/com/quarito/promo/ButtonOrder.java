/*
 * The order call's answer for the promo buttons: the button ids in the order to show them, or null
 * when the answer has none.
 */
package com.quarito.promo;

import android.content.Context;

import java.util.HashMap;

class ButtonOrder {
    final Object[] ids;

    ButtonOrder(Context context, HashMap data) {
        this.ids = (Object[]) data.get("order");
    }
}
