/*
 * The promo button; GetPromoImage, which fetches its images, logs under this class's name.
 */
package com.quarito.promo;

public final class PromoButton {
}
