/*
 * The promo screen's content as the server sends it: its version and its apps, each with an id, a
 * store uri and a title. StorageManager caches the raw map; setOrder keeps the apps that the order
 * names, in that order.
 */
package com.quarito.promo;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class Screen {
    final HashMap data;
    private List<App> apps = new ArrayList<App>();

    Screen(Context context, HashMap data) {
        this.data = data;
        for (Object item : (Object[]) data.get("apps")) {
            HashMap app = (HashMap) item;
            apps.add(new App((String) app.get("id"), (String) app.get("uri"), (String) app.get("title")));
        }
    }

    int getVersion() {
        return ((Number) data.get("version")).intValue();
    }

    List<App> getApps() {
        return apps;
    }

    // An order without ids, as in an error response, leaves the apps as they are.
    void setOrder(ScreenOrder order) {
        if (order.ids == null) return;
        List<App> ordered = new ArrayList<App>();
        for (Object id : order.ids) {
            for (App app : apps) {
                if (app.id.equals(id)) ordered.add(app);
            }
        }
        apps = ordered;
    }

    static class App {
        final String id;
        final String uri;
        final String title;

        App(String id, String uri, String title) {
            this.id = id;
            this.uri = uri;
            this.title = title;
        }
    }
}
