/*
 * What the promo client hands the game: av holds the promo button image uris that GetPromoImage
 * fetched, in order.
 */
package com.quarito.promo;

import java.util.ArrayList;

public class PromoSDK {
    public static ArrayList<String> av;
}
