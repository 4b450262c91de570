package com.ixdetro.picasso.error;

/**
 * The server answered with an error code; the message is the server's msg.
 */
public class HttpCodeException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpCodeException(String msg) {
        super(msg);
    }
}
