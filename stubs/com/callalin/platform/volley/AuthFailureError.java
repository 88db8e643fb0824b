// Stand-in for the volley fork's AuthFailureError, thrown by getHeaders and getParams.
package com.callalin.platform.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
