/*
 * Bridges the game's numeric platform requests to the GameSDK account and payment library and to
 * the Facebook SDK for sharing. handlePlatformRequest routes each request code to a private
 * handler, and results flow back to the game through handlePlatformResponse with their own codes.
 * create reads the app id, key and payment secret from resources and sets up the Facebook callback
 * manager. Login initialises GameSDK once, guarded by the static initSDK flag, and stores the user
 * id and name that a later recharge puts into its payment parameters. Most handlers hop onto the
 * UI thread of the Activity held as the context.
 */
package com.valroza.support.valroza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valroza.support.ResourseUtils;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;
import com.evvevia.sdk.GameSDK;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.message.PaymentMessage;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小米账号登陆及支付类
 *
 */
public class ValroZaSupportXiaoMiSDK extends ThirdpartySupporter {

    private static final String TAG = "GPlusFragent";

    String gameName = null;
    int currentMessageCode = -1;
    public static boolean isLogin;
    public static boolean sCheckLogin = true;
    public static boolean sInitCheckLogin;
    /**
     * Static, so it is shared across instances. It is set only when GameSDK initialisation
     * succeeds, so a failed init is retried on the next login request.
     */
    public static boolean initSDK;
    public static String sResult;
    public static String mUid;
    public static String ordereInfo;

    public String[] initData;

    final int OPEN_URL = 190;
    public boolean isLoginPlatformAccount = false;

    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Starts true so the first share request runs a Facebook login instead of sharing. The login
     * callback clears it, and share requests after that open the share dialog.
     */
    public boolean isFacebookLogin = true;

    /**
     * 应用标识
     */
    private String appid="";
    /**
     * appkey 密钥
     */
    private String appkey="";
    /**
     * 支付密钥
     */
    private String pay_secret="";
    /**
     * Filled by a successful login and read by recharge as the payment uid. It stays empty until a
     * login succeeds.
     */
    private String userid="";
    private String username="";
    @Override
    public void handlePlatformRequest(int platform, int request, String data) {
        Log.d(TAG, "handlePlatformRequest: request：" + request);
        // Codes 30 and 170 both lead to account management. Codes 192, 3002 and 4028 are accepted
        // and ignored, and any other code goes to the superclass handler.
        switch (request) {
            case -200://退出
                platformApplicationExit();
                break;
            case 10://登陆
                platformAccountLogin(data);
                break;
            case 14://重新登陆
                platformAccountAgainLogin();
                break;
            case 20://注销
                platformAccountLogout();
                break;
            case 30://账号管理
            case 170:
                platformAccountManager();
                break;
            case 40://充值
                platformRecharge(data);
                break;
            case 60://注册账号
                platformRegister(data);
                break;
            case 140://获取应用名称
                requestAppName();
                break;
            case 192:
            case 3002:
            case 4028:
                break;
            case 326:
                isGameExit();
                break;
            case 3000:
                play800LoginSDK(data);
                break;
            case 3005://FB分享
                platformFacebookShare(data);
                break;
            case 4020://FB事件统计
                platformFaceBookAppEventsConstants(data);
                break;
            default:
                super.handlePlatformRequest(platform, request, data);
                break;
        }
    }

    @Override
    public void create(Context context, ThirdpartyResponse response, ThirdpartyHandler handler, ThirdpartyHelper thirdpartyUtil, String[] initData) {
        super.create(context, response, handler, thirdpartyUtil, initData);
        // Resource names are looked up exactly as written, including the capital in App_key. All
        // three values must be loaded before any login, because GameSDK initialisation takes them.
        appid=ResourseUtils.getString(context,"app_id");
        appkey=ResourseUtils.getString(context,"App_key");
        pay_secret=ResourseUtils.getString(context,"pay_secret");
        // Runs during create, so callbackManager is set up before the game can send a share
        // request or an activity result that uses it.
        initPlatformSDK(context,initData);
    }
//---------------------------------------------------登陆---------------------------

    /**
     * 登陆
     */
    private void platformAccountLogin(String data) {

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first login, or any login after a failed init, initialises GameSDK and
                // chains the login inside the init success callback. Later logins call login
                // directly.
                if(!initSDK){
                    GameSDK.getInstance().initialization(ThirdpartySupporter.getContext(), appid, appkey, pay_secret, new CallBack.InitSDKCallback() {
                        @Override
                        public void initSucess() {
                            initSDK=true;
                            GameSDK.getInstance().login(ThirdpartySupporter.getContext(), new CallBack.LoginCallBack() {
                                @Override
                                public void success(User user) {
                                    // Reports 11 with the user id on success. A login failure and
                                    // an init failure both report 13 with the SDK's message.
                                    handlePlatformResponse(11,user.getUserid(),0);
                                    username=user.getUsername();
                                    userid=user.getUserid();

                                }

                                @Override
                                public void fail(String s) {
                                    handlePlatformResponse(13, s, 0);
                                }
                            });
                        }

                        @Override
                        public void initFail(String s) {
                            handlePlatformResponse(13, s, 0);
                        }
                    });
                }else {
                    GameSDK.getInstance().login(ThirdpartySupporter.getContext(), new CallBack.LoginCallBack() {
                        @Override
                        public void success(User user) {
                            handlePlatformResponse(11,user.getUserid(),0);
                            username=user.getUsername();
                            userid=user.getUserid();
                        }

                        @Override
                        public void fail(String s) {
                            handlePlatformResponse(13, s, 0);
                        }
                    });
                }

            }
        });

    }

    /**
     * Schedules a task two seconds out whose only action is cancelling its own timer, which stops
     * that timer's background thread.
     */
    public void isGameExit() {
        Timer timer = new Timer();
        timer.schedule(new XMCheckLogoutTask(timer), 2000);
    }

    public class XMCheckLogoutTask extends TimerTask {
        Timer timer;

        public XMCheckLogoutTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            timer.cancel();
        }
    }

    /**
     * Same shape as XMCheckLogoutTask: when run, it cancels the timer it was given.
     */
    public class XMCheckLoginTask extends TimerTask {
        Timer timer;

        public XMCheckLoginTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            timer.cancel();
        }
    }
//---------------------------------------------退出登录-------------------------------------------

    private void platformAccountLogout() {
        Log.d(TAG, "platformAccountLogout: ");
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On success the game is told through response 21 and a fresh login starts, so
                // logout doubles as account switching. On failure a toast says a guest account
                // cannot log out until it is upgraded, and the user center is shown.
                GameSDK.getInstance().loginOut(new CallBack.LogOutCallBack() {
                    @Override
                    public void success() {
                        Log.d(TAG, "platformAccountLogout: success");
                        //成功后通知注销成功

                        handlePlatformResponse(21, "", 0);
                        //重新拉起登陆
                        platformAccountLogin("");
                    }

                    @Override
                    public void fail(String s) {
                        Log.d(TAG, "platformAccountLogout: fail:" + s);
                        //失败后提示并打开用户中心
                        ((Activity) ThirdpartySupporter.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ThirdpartySupporter.getContext(), "当前为游客账号，无法注销。注销前请先升级账号", Toast.LENGTH_SHORT).show();
                                GameSDK.getInstance().showUserCenter();
                            }
                        });
                    }
                });
            }
        });

    }

//--------------------------------------------退出应用------------------------------------------

    private void platformApplicationExit() {

        // Unlike account logout, this path neither posts to the UI thread nor starts a new login.
        // It reports 21 only on success, and a failure reports nothing.
        GameSDK.getInstance().loginOut(new CallBack.LogOutCallBack() {
            @Override
            public void success() {
                //通知退出成功
                handlePlatformResponse(21, "", 0);
            }

            @Override
            public void fail(String s) {

            }
        });

    }

    //-----------------------------------支付-----------------------------------
    private void platformRecharge(final String amount) {
        Log.d("platformRecharge", "run: amount:" + amount);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //支付参数以'|'分隔
                final String[] data = amount.split("\\|");
                // amount is the whole pipe-separated payment string, not just a price. Fields 0,
                // 1, 2, 6, 7, 8, 9 and 13 are read, so a string with fewer than fourteen fields
                // throws ArrayIndexOutOfBoundsException on the UI thread.
                Log.d("platformRecharge", "run: data:" + Arrays.toString(data));
                // Field 9 is an index into the gp_productids string array, so "2" selects the
                // third product id. A non-numeric value throws NumberFormatException.
                String gameGoodsId = ResourseUtils.getStringArrays(getContext(), "gp_productids")[Integer.parseInt(data[9])];

                Log.d(TAG, "run: gameGoodsId:" + gameGoodsId);


                // The game order is the text after the first underscore in field 0, up to any
                // second underscore. For example, "abc_1001" gives "1001", and "a_b_c" gives "b".
                // A field 0 with no underscore throws.
                String gameOrder = data[0].split("\\_")[1];

                // uid and userName come from the last successful login, so they are empty strings
                // if no login has succeeded.
                String uid =userid;
                String serverId = data[13];
                String location = data[7];
                String extData =data[0];

                String userName =username;
                String roleName = data[6];
                String serverName =data[8];

                final PaymentParams params = new PaymentParams(gameGoodsId, gameOrder);
                params.setUid(uid);
                params.setServerId(serverId);
                params.setRoleId(location);
                params.setExtData(extData);
                // The price from field 1 gets a dollar sign in front, so "4.99" becomes "$4.99".
                // Field 7 is sent as the role id and the whole of field 0 as extra data.
                params.setPriceInfo("$"+data[1]);
                params.setCommodityInfo(data[2]);
                params.setAppId(appid);
                params.setUserName(userName);
                params.setRoleName(roleName);
                params.setServerId(serverId);
                params.setServerName(serverName);
                params.setGameGoodsId(gameGoodsId);


                // Success reports 41 with no message. Failure reports 42 with the SDK's message,
                // and cancel also reports 42 but with an empty message, so the code alone does not
                // separate the two.
                GameSDK.getInstance().pay(ThirdpartySupporter.getContext(), params, new CallBack.PayCallBack() {
                    @Override
                    public void paySucess(PaymentMessage paymentMessage) {
                        handlePlatformResponse(41, "", 0);
                    }

                    @Override
                    public void payFail(String s) {
                        handlePlatformResponse(42, s, 0);
                    }

                    @Override
                    public void payCancle() {
                        handlePlatformResponse(42, "", 0);
                    }
                });
            }
        });
    }

    //----------------------------------------Facebook SDK初始化------------------------------------
    public void initPlatformSDK(final Context context, final String[] init_data) {
        ((Activity) ThirdpartySupporter.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Facebook SDK is initialised with the application context. callbackManager
                // and shareDialog are created here and stay null until this runnable runs.
                FacebookSdk.sdkInitialize(ThirdpartySupporter.getContext().getApplicationContext());
                callbackManager = CallbackManager.Factory.create();
                shareDialog = new ShareDialog((Activity) ThirdpartySupporter.getContext());

                // Only a successful share is reported, as 3006; cancel and error send nothing
                // back.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        handlePlatformResponse(3006, "", 0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });

                // A successful Facebook login only clears isFacebookLogin and does not share the
                // pending link, so the game must send the share request again.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                isFacebookLogin = false;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError(FacebookException exception) {

                            }
                        });
            }
        });
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    private void platformFacebookShare(final String data) {

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // data is parsed as the link URL only on the sharing branch. If the dialog cannot
                // show link content, the request does nothing.
                if (isFacebookLogin) {
                    LoginManager.getInstance().logInWithReadPermissions((Activity) ThirdpartySupporter.getContext(), Arrays.asList("public_profile"));
                } else {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(data))
                                .build();

                        shareDialog.show(linkContent);
                    }
                }
            }
        });
    }

    private void platformFaceBookAppEventsConstants(final String data) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The event string is comma separated, and only its first field is used, as a
                // number. For example, "5,x" logs role creation. The value 3 and other unlisted
                // values are ignored, and a non-numeric first field throws NumberFormatException.
                String[] param = data.split("\\,");

                Log.d(TAG, "platformFaceBookAppEventsConstants: " + Arrays.toString(param));

                switch (Integer.valueOf(param[0])) {
                    case 1:
                        GameSDK.getInstance().logStartLoadingEvent();
                        break;
                    case 2:
                        GameSDK.getInstance().logFinishLoadingEvent();
                        break;
                    case 4:
                        GameSDK.getInstance().startGameEvent();
                        break;
                    case 5:
                        GameSDK.getInstance().logCreateRoleEvent();
                        break;
                    case 6:
                        GameSDK.getInstance().finishNewTaskEvent();
                        break;

                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void resume() {
        super.resume();
        // GameSDK hears of resume and pause only after the superclass has handled them.
        GameSDK.getInstance().onResume();
    }

    @Override
    public void pause() {
        super.pause();
        GameSDK.getInstance().onPause();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        super.activityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager so the login and share callbacks fire.
        // This depends on initPlatformSDK having already created callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

//------------------------------------------账号管理/注册-------------------------------------------

    private void platformAccountManager() {
    }

    private void play800LoginSDK(final String data) {
    }

    private void platformRegister(final String data) {
    }

//---------------------------------------------重新登陆----------------------------------

    private void platformAccountAgainLogin() {

        // Re-login is a logout whose success callback starts a new login; if the logout fails, no
        // login follows.
        platformAccountLogout();

    }

    public void requestAppName() {
    }
}
