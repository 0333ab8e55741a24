// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): a share's result.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
