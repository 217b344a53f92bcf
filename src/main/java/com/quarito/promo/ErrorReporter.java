/*
 * Receives the errors of the promo content flows; the game hands one in through
 * Promo.setErrorReporter.
 */
package com.quarito.promo;

public interface ErrorReporter {
    void report(Throwable t);
}
