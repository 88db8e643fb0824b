// Stand-in for the volley fork's Volley toolbox: makes a request queue.
package com.callalin.platform.volley.toolbox;

import android.content.Context;

import com.callalin.platform.volley.RequestQueue;

public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
