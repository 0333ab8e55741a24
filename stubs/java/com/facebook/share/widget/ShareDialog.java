// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): a link share succeeds when an account is signed in,
// else it fails.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Opens no dialog and answers at once through the callback, not through
     * CallbackManager.onActivityResult as the real dialog does.
     */
    public void show(ShareLinkContent content) {
        if (callback == null) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() == null || content.getContentUrl() == null) {
            callback.onError(new FacebookException("Not logged in to Facebook"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
