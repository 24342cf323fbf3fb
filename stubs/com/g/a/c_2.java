// Stand-in for the outside socket client that can't be had here: the listener for one push route.
package com.g.a;

public interface c_2 {
    void a(b_2 push);
}
