/*
 * Wraps every server call in a Request. That is an AsyncTask whose background step runs post, or
 * send directly for WebIp, and whose result is either the answer's data object or an error string.
 * onPostExecute dismisses the loading dialog and dispatches on the main thread. Subclasses fill
 * the shared fields map before execute(), and UserRequest adds the common handling of login
 * answers. post builds each address from SdkManager's web ip, which in this code only
 * WebIp.onSuccess sets.
 */
package com.evvevia.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.evvevia.sdk.R;
import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.bean.AccountThirdBean;
import com.evvevia.sdk.bean.InitParams;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.SdkConstants;
import com.evvevia.sdk.ui.LoadingDialog;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.ToastUtils;
import com.evvevia.sdk.util.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's requests to its server. Each one but WebIp POSTs form fields, with app_id and
 * device_id always, to http://&lt;webIp&gt;/&lt;path&gt;. Every answer is JSON
 * {"code":0,"msg":"","data":{...}}; a code other than 0 is a failure carrying msg. The requests
 * run off the main thread and hand their result back on it.
 */
public class ApiClient {

    /**
     * Sends one request and waits for the answer's data. Fails with the server's msg as the
     * exception's message. Must not run on the main thread.
     */
    public static JSONObject post(String path, Map<String, String> fields) throws IOException, JSONException {
        // Written into the caller's map, overwriting any app_id or device_id already there, so a
        // Request's fields also hold them afterwards.
        fields.put("app_id", SdkManager.getInstance().getAppInfo().getAppId());
        fields.put("device_id", SdkConstants.getInstance().getDeviceId());
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Fields are joined in HashMap order, which is unspecified. A null value is sent as an
            // empty string, so {type=1, userid=null} gives "type=1&userid=" plus the two added
            // fields.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return send("http://" + SdkManager.getInstance().getWebIp() + "/" + path, body.toString());
    }

    /** GETs the url when body is null, else POSTs the form body. */
    private static JSONObject send(String url, String body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 10 seconds; a timeout is an IOException and so
        // becomes the request's failure message.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // A null body leaves doOutput off, so the connection makes a GET; WebIp relies on
            // this.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws an IOException for HTTP error statuses, so those answers never
            // reach the code check.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            // A missing code counts as -1 and fails too. {"code":3,"msg":"bad key"} throws
            // IOException("bad key"), and a failure without msg carries "" rather than null.
            if (answer.optInt("code", -1) != 0) {
                throw new IOException(answer.optString("msg"));
            }
            // An answer with no data object yields an empty object, so subclasses meet missing
            // keys rather than null.
            return answer.optJSONObject("data") == null ? new JSONObject() : answer.getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }

    /** A failure's text for the callbacks: its message, else the exception itself. */
    public static String errorMessage(Exception e) {
        // Only a null message is replaced; a bare exception with no message gives its toString,
        // which names its class.
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    /** The fields of a payment, as the pay and order requests send them. */
    public static Map<String, String> paymentFields(PaymentParams params) {
        // Twelve fields. The app id, price, order id and purchase fields are not sent here.
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", params.getUid());
        fields.put("username", params.getUserName());
        fields.put("role_id", params.getRoleId());
        fields.put("role_name", params.getRoleName());
        fields.put("server_id", params.getServerId());
        fields.put("server_name", params.getServerName());
        fields.put("game_goods_id", params.getGameGoodsId());
        fields.put("cp_order_id", params.getCpOrderId());
        fields.put("price_info", params.getPriceInfo());
        fields.put("commodity_info", params.getCommodityInfo());
        fields.put("ext_data", params.getExtData());
        fields.put("channel_id", params.getChannelId());
        return fields;
    }

    /**
     * One request: its answer's data goes to onSuccess, a failure's message to onFail, both on the
     * main thread after the loading dialog is dismissed.
     */
    private abstract static class Request extends AsyncTask<Void, Void, Object> {

        /**
         * Filled by each subclass's request method before execute(), then read by post in the
         * background; UserRequest also reads "password" from it after success.
         */
        final Map<String, String> fields = new HashMap<>();

        private final String path;

        Request(String path) {
            this.path = path;
        }

        JSONObject call() throws IOException, JSONException {
            return post(path, fields);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // Any exception, including a JSONException from parsing, becomes its message
                // string, so the result is always a JSONObject or a String.
                return call();
            } catch (Exception e) {
                return errorMessage(e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            LoadingDialog.getInstance().dismiss();
            if (!(result instanceof JSONObject)) {
                onFail((String) result);
                return;
            }
            // A missing key in the answer reaches the caller through onFail as a failure.
            try {
                onSuccess((JSONObject) result);
            } catch (JSONException e) {
                onFail(e.getMessage());
            }
        }

        abstract void onSuccess(JSONObject data) throws JSONException;

        abstract void onFail(String errorMsg);
    }

    /**
     * A request answered by a user: the user is saved as logged in and passed on, then the login
     * (and a new user's registration) is logged. closeScreen finishes the login screen (the
     * context) on success and shows a failure there.
     */
    private abstract static class UserRequest extends Request {

        private final Context context;
        private final boolean closeScreen;
        private final CallBack.LoginCallBack listener;

        UserRequest(String path, Context context, boolean closeScreen, CallBack.LoginCallBack listener) {
            super(path);
            this.context = context;
            this.closeScreen = closeScreen;
            this.listener = listener;
        }

        @Override
        void onSuccess(JSONObject data) throws JSONException {
            User user = new User();
            // getString and getInt throw on a missing key, which Request turns into onFail before
            // anything is saved.
            user.setUserid(data.getString("userid"));
            user.setUsername(data.getString("username"));
            user.setUser_type(data.getInt("user_type"));
            // Only AccountLogin puts a password; guest and Facebook requests leave this null.
            user.setPassword(fields.get("password"));
            user.setLogin(true);
            // Saved before the listener is told, so UserManager already returns this user inside
            // success.
            UserManager.getInstance().saveUser(user);
            if (closeScreen) {
                AccountUtils.getInstance().finishActivity(context);
            }
            listener.success(user);
            SdkManager.getInstance().logLogin();
            // optBoolean gives false when is_new is missing, so only a new account is logged as a
            // registration, with its user type as text, such as "0".
            if (data.optBoolean("is_new")) {
                SdkManager.getInstance().logRegistration(String.valueOf(user.getUser_type()));
            }
        }

        @Override
        void onFail(String errorMsg) {
            if (closeScreen) {
                ToastUtils.show(context, errorMsg);
            }
            listener.fail(errorMsg);
        }
    }

    /** Asks the setting sdk_web_ip_url for the server's address ("host:port"). */
    public static class WebIp extends Request {

        private final CallBack.GetWebIpCallBack callBack;
        private final String url = ResourceUtils.getString(R.string.sdk_web_ip_url);
        private String errorTimes;

        public WebIp(CallBack.GetWebIpCallBack callBack) {
            super(null);
            this.callBack = callBack;
        }

        public void request(String errorTimes) {
            this.errorTimes = errorTimes;
            execute();
        }

        @Override
        JSONObject call() throws IOException, JSONException {
            // No app_id or device_id go with this GET.
            return ApiClient.send(url, null);
        }

        @Override
        void onSuccess(JSONObject data) throws JSONException {
            // Every later request builds its address from this value; an answer without "ip" fails
            // through onFail.
            SdkManager.getInstance().setWebIp(data.getString("ip"));
            callBack.GetWebIpdSuccess();
        }

        @Override
        void onFail(String errorMsg) {
            // The message is dropped; the callback gets only the errorTimes given to request.
            callBack.GetWebIpFail(errorTimes);
        }
    }

    /** Loads the init params, then sets Facebook and AppsFlyer up from them. */
    public static class Init extends Request {

        private final CallBack.InitSDKCallback callback;

        public Init(Activity activity, CallBack.InitSDKCallback callback) {
            super("init");
            this.callback = callback;
        }

        public void request() {
            // Only Init sends the app key; post adds app_id and device_id.
            fields.put("app_key", SdkManager.getInstance().getAppInfo().getAppKey());
            execute();
        }

        @Override
        void onSuccess(JSONObject data) throws JSONException {
            InitParams initParams = new InitParams();
            initParams.setCheck_version(data.optInt("check_version"));
            initParams.setFacebookappid(data.optString("facebookappid", null));
            initParams.setAppName(data.optString("app_name", null));
            initParams.setAppsFlyerKey(data.optString("appsflyer_key", null));
            initParams.setApp_url(data.optString("app_url", null));
            // A missing "third" leaves getThird null. One entry without "channel" fails the whole
            // init through onFail.
            JSONArray third = data.optJSONArray("third");
            if (third != null) {
                AccountThirdBean[] beans = new AccountThirdBean[third.length()];
                for (int i = 0; i < beans.length; i++) {
                    beans[i] = new AccountThirdBean();
                    beans[i].setChannel(third.getJSONObject(i).getInt("channel"));
                }
                initParams.setThird(beans);
            }
            // Stored before SdkManager.init, logInit and the callback, so all of them find the
            // params through getAppInfo.
            SdkManager.getInstance().getAppInfo().setInitParams(initParams);
            SdkManager.getInstance().init();
            SdkManager.getInstance().logInit();
            callback.initSucess();
        }

        @Override
        void onFail(String errorMsg) {
            callback.initFail(errorMsg);
        }
    }

    /** The guest login: type "0" for this device's guest, "1" for the saved guest. */
    public static class CheckVersion extends UserRequest {

        public CheckVersion(Context context, CallBack.LoginCallBack listener) {
            super("guest", context, false, listener);
        }

        /**
         * The saved user's id goes along, or "" when nothing is saved.
         */
        public void request(String type) {
            User saved = UserManager.getInstance().getCurrentUser();
            fields.put("type", type);
            fields.put("userid", saved == null ? "" : saved.getUserid());
            execute();
        }
    }

    /** The account login; silent is true when no login screen is open. */
    public static class AccountLogin extends UserRequest {

        public AccountLogin(Context context, boolean silent, CallBack.LoginCallBack listener) {
            // silent is inverted into closeScreen: a silent login neither finishes the context nor
            // shows a toast.
            super("login", context, !silent, listener);
        }

        public void request(String username, String password) {
            fields.put("username", username);
            fields.put("password", password);
            execute();
        }
    }

    /** The server login of a Facebook account, from the login screen. */
    public static class FacebookLogin extends UserRequest {

        public FacebookLogin(Context context, CallBack.LoginCallBack listener) {
            super("facebook", context, true, listener);
        }

        public void request(String channel, String facebookId, String token, String name, String email, String tokenForBusiness) {
            fields.put("channel", channel);
            fields.put("facebook_id", facebookId);
            fields.put("token", token);
            fields.put("name", name);
            fields.put("email", email);
            fields.put("token_for_business", tokenForBusiness);
            execute();
        }
    }

    /** Asks which pay channels the server offers, then hands the payment to PaymentManager. */
    public static class Pay extends Request {

        private final Context context;
        private final PaymentParams params;
        private final CallBack.PayCallBack callback;

        public Pay(Context context, PaymentParams params, CallBack.PayCallBack callback) {
            super("pay");
            this.context = context;
            this.params = params;
            this.callback = callback;
        }

        public void request() {
            fields.putAll(paymentFields(params));
            execute();
        }

        @Override
        void onSuccess(JSONObject data) throws JSONException {
            // getJSONArray throws when product_ids is missing, which reaches the game as payFail;
            // an empty array passes an empty id list on.
            JSONArray ids = data.getJSONArray("product_ids");
            String[] productIds = new String[ids.length()];
            for (int i = 0; i < productIds.length; i++) {
                productIds[i] = ids.getString(i);
            }
            PaymentManager.getInstance().pay(context, params, productIds, callback);
        }

        @Override
        void onFail(String errorMsg) {
            callback.payFail(errorMsg);
        }
    }
}
