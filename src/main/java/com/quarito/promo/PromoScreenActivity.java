/*
 * The promo screen that Promo.showScreen starts: fetches the screen on the io scheduler, lists its
 * apps in their order on the main thread, one button each, and reports the impression once they
 * show. A tap goes to AppClickHandler, which puts the parent check before the store.
 */
package com.quarito.promo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PromoScreenActivity extends FragmentActivity {
    /**
     * Set by ParentControlDialog once the parent check passed; AppClickHandler then skips it.
     */
    public boolean hasPassedGatingThisSession;
    private Subscription subscription;
    private LinearLayout apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_screen);
        apps = findViewById(R.id.apps);

        subscription = Promo.getInstance().screen()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Screen>() {
                    @Override
                    public void call(Screen screen) {
                        show(screen);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        L.e(PromoScreenActivity.class.getSimpleName(), "Error occured", t);
                    }
                });
    }

    private void show(Screen screen) {
        for (final Screen.App app : screen.getApps()) {
            android.widget.Button item = new android.widget.Button(this);
            item.setText(app.title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AppClickHandler(getSupportFragmentManager(), PromoScreenActivity.this)
                            .performClick(app.uri, app.id, ClickSource.SCREEN);
                }
            });
            apps.addView(item);
        }
        Promo.getInstance().impression();
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }
}
