/*
 * Routes a promo app click: while gating is on and the screen's activity has not passed the parent
 * check this session, ParentControlDialog takes over tracking and opening the store; otherwise the
 * click is tracked and the store is opened here.
 */
package com.quarito.promo;

import android.support.v4.app.FragmentManager;

class AppClickHandler {
    private final FragmentManager fm;
    private final PromoScreenActivity promoScreenActivity;

    AppClickHandler(FragmentManager fm, PromoScreenActivity promoScreenActivity) {
        this.fm = fm;
        this.promoScreenActivity = promoScreenActivity;
    }

    public void performClick(String uri, String appId, ClickSource source) {
        if (Promo.getInstance().isGatingEnabled() && !promoScreenActivity.hasPassedGatingThisSession) {
            ParentControlDialog.confirmAndOpenURI(fm, uri, appId, source);
        } else {
            Promo.getInstance().trackClick(appId, source);
            Util.openStore(promoScreenActivity, uri);
        }
    }
}
