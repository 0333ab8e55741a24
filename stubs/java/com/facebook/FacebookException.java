// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): an error; its text is its message.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
