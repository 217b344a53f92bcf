/*
 * The hello answer: whether it succeeded and the uuid that the server gave this install.
 */
package com.quarito.promo;

import java.util.HashMap;

class HelloResponse {
    final boolean success;
    final String uuid;

    HelloResponse(HashMap data) {
        this.success = Boolean.TRUE.equals(data.get("success"));
        this.uuid = (String) data.get("uuid");
    }
}
