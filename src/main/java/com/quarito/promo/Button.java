/*
 * The promo buttons' content as the server sends it: its version and its buttons, each an id and
 * an image uri. StorageManager caches the raw map; replaceOrder keeps the buttons that the order
 * names, in that order.
 */
package com.quarito.promo;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

class Button {
    final HashMap data;
    private LinkedHashMap<String, String> buttons = new LinkedHashMap<String, String>();

    Button(Context context, HashMap data) {
        this.data = data;
        for (Object item : (Object[]) data.get("buttons")) {
            HashMap button = (HashMap) item;
            buttons.put((String) button.get("id"), (String) button.get("image"));
        }
    }

    int getVersion() {
        return ((Number) data.get("version")).intValue();
    }

    // Button id to image uri, in order.
    LinkedHashMap<String, String> getButtons() {
        return buttons;
    }

    // An order without ids, as in an error response, leaves the buttons as they are.
    void replaceOrder(ButtonOrder order) {
        if (order.ids == null) return;
        LinkedHashMap<String, String> ordered = new LinkedHashMap<String, String>();
        for (Object id : order.ids) {
            if (buttons.containsKey(id)) ordered.put((String) id, buttons.get(id));
        }
        buttons = ordered;
    }
}
