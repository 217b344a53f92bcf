/*
 * Where a promo click came from; sent lower-cased as the click's type.
 */
package com.quarito.promo;

enum ClickSource {
    SCREEN
}
