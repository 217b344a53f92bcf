/*
 * The server answers a request it can't serve with a dictionary holding an "error" entry.
 */
package com.quarito.promo;

import java.util.HashMap;

final class ErrorResponse {
    static boolean isErrorResponse(HashMap response) {
        return response.containsKey("error");
    }
}
