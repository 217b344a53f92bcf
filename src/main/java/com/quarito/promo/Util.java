package com.quarito.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class Util {
    // Opens the app's store page, or whatever the uri names, in the app that views it.
    static void openStore(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
