/*
 * What a view that waits on Promo's content hears: the content, or the error in its place.
 */
package com.quarito.promo;

public interface PromoCallback<T> {
    void onSuccess(T result);

    void onError(Throwable t);
}
