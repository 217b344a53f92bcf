/*
 * Promo's own reporter: hands each report on to the reporter set by Promo.setErrorReporter, and
 * drops it while none is set.
 */
package com.quarito.promo;

class ErrorReporterImpl implements ErrorReporter {
    private ErrorReporter actualReporter;

    void setActualReporter(ErrorReporter actualReporter) {
        this.actualReporter = actualReporter;
    }

    @Override
    public void report(Throwable t) {
        if (actualReporter != null) actualReporter.report(t);
    }
}
