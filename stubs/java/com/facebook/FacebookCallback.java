// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): a login or share result.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
