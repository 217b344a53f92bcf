/*
 * Headless FrameLayout that subscribes to Promo's button stream as soon as it is constructed,
 * fetching on the io scheduler and delivering on the main thread. The values of a delivered
 * Button's getButtons map are copied into PromoSDK.av, and then the subscription is cancelled;
 * errors go to L.e. Promo.init must run before this view is built, since getInstance throws
 * otherwise.
 */
package com.quarito.promo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class GetPromoImage extends FrameLayout implements View.OnClickListener, PromoCallback<Button> {


    /**
     * Held so stop() can cancel it; start() replaces it on each call.
     */
    Subscription subscription;

    public GetPromoImage(Context context) {
        super(context);
        start();
    }

    public GetPromoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        start();
    }



    void initWith(Button button) {

        Log.e("RRSDK", "initWith promo button");
        PromoSDK.av  =  new ArrayList<>(button.getButtons().values());

        // Cancelling after the first Button means later emissions are not copied.
        stop();
    }

    public void start() {
        Observable<Button> observable = Promo.getInstance().button()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = observable.subscribe(new Action1<Button>() {
            @Override
            public void call(Button button) {
                onSuccess(button);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                onError(t);
            }
        });
    }

    public void stop() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onError(Throwable t) {

        L.e(PromoButton.class.getSimpleName(), "Error occured", t);
    }

    @Override
    public void onSuccess(Button result) {
        initWith(result);
    }
}
