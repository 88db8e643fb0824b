// Stand-in for the volley fork's ParseError: an answer whose body could not be parsed.
package com.callalin.platform.volley;

public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
