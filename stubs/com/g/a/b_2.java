// Stand-in for the outside socket client that can't be had here: one push as a listener gets it.
package com.g.a;

import org.json.JSONObject;

public class b_2 {
    private final JSONObject body;

    public b_2(JSONObject body) {
        this.body = body;
    }

    public JSONObject a() {
        return body;
    }
}
