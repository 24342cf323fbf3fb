/*
 * Callback that RoomClient uses to hand back a request's JSON result, possibly null.
 */
package com.live.client;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(JSONObject response);
}
