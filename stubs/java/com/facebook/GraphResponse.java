// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): the answer of a Graph request.
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
