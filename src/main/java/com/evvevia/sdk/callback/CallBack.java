/*
 * Groups the interfaces the game implements to hear results. Their method names, spellings
 * included, are what the SDK calls, so renaming one breaks every implementer.
 */
package com.evvevia.sdk.callback;

import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.message.PaymentMessage;

/**
 * The callbacks through which the SDK answers the game.
 */
public class CallBack {

    public interface InitSDKCallback {
        void initSucess();

        void initFail(String errorMsg);
    }

    public interface LoginCallBack {
        void success(User user);

        void fail(String errorMsg);
    }

    public interface PayCallBack {
        void paySucess(PaymentMessage paymentMessage);

        void payFail(String errorMsg);

        void payCancle();
    }

    public interface LogOutCallBack {
        void success();

        void fail(String errorMsg);
    }

    public interface GetWebIpCallBack {
        /**
         * Receives, unchanged, the errorTimes string given to ApiClient.WebIp.request.
         */
        void GetWebIpFail(String errorTimes);

        void GetWebIpdSuccess();
    }
}
