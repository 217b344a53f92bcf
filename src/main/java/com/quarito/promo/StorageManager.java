/*
 * Cache of the last fresh screen and button content, each kept as an XML plist file in the app's
 * files folder, so it lasts across runs. A read gives null while nothing is cached.
 */
package com.quarito.promo;

import android.content.Context;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.HashMap;

class StorageManager {
    private final Context context;
    private final File screenFile;
    private final File buttonFile;

    StorageManager(Context context) {
        this.context = context;
        this.screenFile = new File(context.getFilesDir(), "promo_screen.plist");
        this.buttonFile = new File(context.getFilesDir(), "promo_button.plist");
    }

    void saveScreen(Screen screen) {
        save(screenFile, screen.data);
    }

    Screen readScreen() {
        HashMap data = read(screenFile);
        return data == null ? null : new Screen(context, data);
    }

    void saveButton(Button button) {
        save(buttonFile, button.data);
    }

    Button readButton() {
        HashMap data = read(buttonFile);
        return data == null ? null : new Button(context, data);
    }

    private void save(File file, HashMap data) {
        try {
            PropertyListParser.saveAsXML(NSObject.fromJavaObject(data), file);
        } catch (Exception e) {
            L.e(StorageManager.class.getSimpleName(), "Could not save " + file.getName(), e);
        }
    }

    private HashMap read(File file) {
        if (!file.exists()) return null;
        try {
            return (HashMap) PropertyListParser.parse(file).toJavaObject();
        } catch (Exception e) {
            L.e(StorageManager.class.getSimpleName(), "Could not read " + file.getName(), e);
            return null;
        }
    }
}
