// Stand-in for the outside socket client that can't be had here: the callback for one request's reply.
package com.g.a;

import org.json.JSONObject;

public interface a_2 {
    void a(JSONObject body);
}
