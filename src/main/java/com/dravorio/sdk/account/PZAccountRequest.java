/*
 * Client side of an account service. It sends JSON requests to endpoints in UrlConfig; each
 * request is built from PZAppData plus game, device and account fields. It turns the responses
 * into PZUserInfo objects and reports each outcome through PZAccountListener or a PZLoginListener.
 * Each network call runs on ThreadPoolManager.SINGLE_EXECUTOR, so the caller returns at once and
 * the callbacks come from that executor. Successful responses pass through parseResponse, which
 * replaces currentUserInfo, sets isNew and isLogin, and saves the user to SharedPreferences; when
 * the server gives no answer and offline mode is on, offline login and offline reset fall back to
 * that saved copy. The Facebook operations take a request from buildFBDataForRequest and a
 * PZUserSocialData from buildFBDataForSocialData, and they share one failure path that can log out
 * of Facebook.
 */
package com.dravorio.sdk.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dravorio.sdk.PZConfig;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.ObjectSerializer;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZAppData;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PZAccountRequest {
    /**
     * These are the operation kinds passed as operateType to handleRelateFBOperateFailed, which
     * uses them only to choose the listener callback; a value outside 1 to 5 makes that method
     * call nothing.
     */
    private static final int SWITCH_ACCOUNT = 1; // 切换账号
    private static final int SOCIAL_LOGIN = 2; // facebook 登录
    private static final int BIND = 3; // facebook绑定
    private static final int UNBIND = 4; // facebook解绑
    private static final int UPDATE_BIND = 5; // facebook更新绑定
    /**
     * The annotation has no members and only source retention, so marking a parameter with it adds
     * no check at runtime or anywhere in this class; any int still compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZOperate {
    }
    /** The bindType of Facebook in requests and in the server's bindInfos. */
    static final int BIND_TYPE_FACEBOOK = 10;

    /**
     * Supplies the gameId and the offline-mode switch. It must be set before any request or
     * offline path runs, because those read it without a null check.
     */
    PZConfig config = null;
    /**
     * May be null. Each use below checks it first, so with no listener the operations still run
     * and update state but report nothing.
     */
    PZAccountListener mAccountListener = null;
    /**
     * Only doLogin checks this flag, and it answers 10003 while the flag is false; the other
     * operations here ignore it.
     */
    boolean initialized = false;
    /**
     * In-memory copy of the PZ_ACCOUNT_FIRST_ONLINE_LOGIN preference. doLogin clears both after
     * the single remote account check that the flag triggers.
     */
    boolean isFirstOnlineLogin = false;
    /**
     * Replaced by each successful server response and by both offline paths. buildFBDataForRequest
     * reads its clientId and sessionKey when no extra map is given.
     */
    PZUserInfo currentUserInfo = null;
    /**
     * parseResponse sets this to true even when the response data failed to parse.
     */
    boolean isLogin = false; // 标识有个用户登录过
    /**
     * parseResponse writes it, and doLogin, resetAccountExecute and socialLoginExecute read it
     * right after to decide on Analyze.traceNewUser. If the data string is not valid JSON the
     * assignment is skipped and the previous value is used.
     */
    private boolean isNew; // 新老用户标志

    /**
     * Name of the private SharedPreferences file. It holds the serialized current user under
     * PZ_ACCOUNT_USER and the first-online-login flag.
     */
    static final String PZ_ACCOUNT_PREFS = "com.dravorio.sdk.account";
    private static final String PZ_ACCOUNT_USER = "pz_current_user";
    static final String PZ_ACCOUNT_FIRST_ONLINE_LOGIN = "pz_first_online_login";

    /* 获取帐号clientId，（uuid 替代） */
    protected void acquireClientId() {
        // With no network the request is not tried, and the init listener gets code 10000 at once
        // on the caller's thread.
        if (!PZNetUtils.isNetworkAvailable(PZPlatform.getInstance().getActivity())) {
            Logger.i("Network not available.");
            if (mAccountListener != null) {
                mAccountListener.onAccountInitFinish(10000, "PZAccount init failed ! Network not available.");
            }
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A failed put is only printed, so the request still goes out with whatever fields
                // were added before the failure.
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", config.getGameId());
                    requestJson.put("deviceId", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestJsonString = requestJson.toString();
                Logger.d("PZAccount acquire requestJsonString=" + requestJsonString);
                // A null or empty result counts as no answer from the server and is handled by the
                // else branch below.
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountAcquireUrl, requestJson);
                Logger.d("PZAccount acquire response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optInt("code") == 0) { // get success
                            // "data" is read as a string and parsed again. This also works when
                            // the server sends a nested object, because optString returns its JSON
                            // text. A missing "data" gives an empty string, which fails to parse
                            // and leads to the parse-failure callback.
                            JSONObject content = new JSONObject(json.optString("data"));
                            String clientId = content.optString("clientUuid");
                            // An empty clientUuid leaves the stored device UUID unchanged, yet
                            // init is still reported as successful.
                            if (!TextUtils.isEmpty(clientId)) {
                                PZUtils.setDeviceUuid(PZPlatform.getInstance().getActivity(), clientId);
                            }
                            if (mAccountListener != null) {
                                mAccountListener.onAccountInitFinish(0, "PZAccount init successful !");
                            }
                        } else if (mAccountListener != null) {
                            mAccountListener.onAccountInitFinish(10000, json.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mAccountListener != null) {
                            mAccountListener.onAccountInitFinish(10000, "PZAccount init failed ! Parse data exception.");
                        }
                    }
                } else {
                    Logger.w("Acquire clientId failed !");
                    if (mAccountListener != null) {
                        mAccountListener.onAccountInitFinish(10000, "PZAccount init failed ! Request Server Exception.");
                    }
                }
            }
        });
    }

    /**
     * Results go only to loginListener. The one exception is the first-online check, which may
     * call mAccountListener.onCheckAccountFinish before the login request is sent.
     */
    public void doLogin(final PZLoginListener loginListener) {
        if (!initialized) {
            Logger.d("Please call init before login.");
            if (loginListener != null) {
                loginListener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
            return;
        }
        if (!PZNetUtils.isNetworkAvailable(PZPlatform.getInstance().getActivity())) {
            Logger.i("Network not available.");
            // The offline path replies on the calling thread: 20000 and a local user when offline
            // mode is on, or 10000 with null otherwise.
            handleOfflineLogin(loginListener);
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", config.getGameId());
                    requestJson.put("deviceId", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
                    // The in-memory flag is cleared before the request, so a failed check is not
                    // repeated in this session; the preference is cleared after it, so later
                    // launches skip the check too. The check is sent before clientUuid is added,
                    // so it carries only app data, gameId and deviceId.
                    if (isFirstOnlineLogin && config.isOfflineEnable()) {
                        Logger.d("This is first online login, Check remote account data");
                        // 只获取一次账号数据
                        isFirstOnlineLogin = false;
                        String data = OkHttpUtils.syncPostRequest(UrlConfig.accountAcquireUrl, requestJson);
                        handleFirstOnlineLoginCheck(data);
                        PZPlatform.getInstance().getActivity().getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE)
                                .edit().putBoolean(PZ_ACCOUNT_FIRST_ONLINE_LOGIN, false).apply();
                    }
                    // Added after the check so the login sends any clientUuid that
                    // handleFirstOnlineLoginCheck just adopted.
                    requestJson.put("clientUuid", PZUtils.getDeviceUUID(PZPlatform.getInstance().getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestJsonString = requestJson.toString();
                Logger.d("PZAccount login requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountLoginUrl, requestJson);
                Logger.d("PZAccount login response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // 登录成功,保存账号信息
                            currentUserInfo = parseResponse(json.optString("data"));
                            if (loginListener != null) {
                                loginListener.onLoginFinish(0, "Login successful !", currentUserInfo);
                            }
                            // Analytics go out only on code 0, and only after the listener has
                            // been told.
                            Analyze.traceLogin(); // 登录分析数据发送
                            if (isNew) { // 新用户分析数据发送
                                Analyze.traceNewUser();
                            }
                        } else if (loginListener != null) {
                            // The server's code and message are passed through unchanged, with a
                            // null user.
                            loginListener.onLoginFinish(code, json.optString("msg"), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (loginListener != null) {
                            loginListener.onLoginFinish(20011, "parse data exception !", null);
                        }
                    }
                } else { // 网络超时
                    // A login with no server answer is treated as offline, so with offline mode on
                    // the caller gets 20000 and the saved user instead of an error.
                    handleOfflineLogin(loginListener);
                }
            }
        });
    }

    /**
     * 首次联网登录账号时，检测是否是老用户，是老用户提示迁移数据
     */
    private void handleFirstOnlineLoginCheck(String data) {
        // With no local UUID, the server's clientUuid is adopted silently. With a local UUID, the
        // listener is told only when the two differ. Equal values, a null listener, a non-zero
        // code or an empty response lead to nothing beyond logging.
        Logger.d("handleFirstOnlineLoginCheck data=" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.optInt("code") == 0) { // get success
                    JSONObject content = new JSONObject(json.optString("data"));
                    String clientId = content.optString("clientUuid");
                    String userId = content.optString("fpid");
                    if (TextUtils.isEmpty(PZUtils.loadDeviceUUIDCompat(PZPlatform.getInstance().getActivity()))) {
                        PZUtils.setDeviceUuid(PZPlatform.getInstance().getActivity(), clientId);
                    } else if (mAccountListener != null) {
                        // For example, local "A" and remote "B" reports a user with clientId "B"
                        // and the remote fpid, while local "B" and remote "B" reports nothing.
                        if (!PZUtils.loadDeviceUUIDCompat(PZPlatform.getInstance().getActivity()).equals(clientId)) {
                            PZUserInfo userInfo = new PZUserInfo();
                            userInfo.setClientId(clientId);
                            userInfo.setUserId(userId);
                            mAccountListener.onCheckAccountFinish(0, "Check account data successful !", userInfo);
                        }
                    }
                } else {
                    Logger.d("Check account data failed.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("Not find old account data.");
        }
    }

    /**
     * Sends the UUID from PZUtils.getNewDeviceUUID instead of the stored one. On success,
     * parseResponse stores whatever clientUuid the server returns; with no answer, the offline
     * reset path decides the result.
     */
    protected void resetAccountExecute() {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", config.getGameId());
                    requestJson.put("deviceId", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
                    requestJson.put("clientUuid", PZUtils.getNewDeviceUUID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestJsonString = requestJson.toString();
                Logger.d("PZAccount resetAccount requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountNewAccountUrl, requestJson);
                Logger.d("PZAccount resetAccount response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(json.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onResetFinish(0, "Reset account successful !", currentUserInfo);
                            }
                            Analyze.traceLogin(); // 登录分析数据发送
                            if (isNew) { // 新用户分析数据发送
                                Analyze.traceNewUser();
                            }
                        } else if (mAccountListener != null) {
                            mAccountListener.onResetFinish(code, json.optString("msg"), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mAccountListener != null) {
                            mAccountListener.onResetFinish(20011, "Parse data exception !", null);
                        }
                    }
                } else {
                    // With no answer, the result depends on offline mode: 20000 with a locally
                    // generated user, or 10000 with null.
                    handleOfflineReset();
                }
            }
        });
    }

    /**
     * The json is sent exactly as given. socialData is used only to fill the user object in
     * failure callbacks.
     */
    protected void switchAccountExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String requestJsonString = json.toString();
                Logger.d("PZAccount switchAccount requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountSwitchAccountUrl, json);
                Logger.d("PZAccount switchAccount response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // This local json holds the response and hides the request parameter of
                        // the same name for the rest of the block.
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // 登录成功,保存账号信息
                            currentUserInfo = parseResponse(json.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onSwitchAccountFinish(0, "Switch account successful !",
                                        currentUserInfo);
                            }
                            // Unlike login and social login, a switch never sends the new-user
                            // event.
                            Analyze.traceLogin(); // 登录分析数据发送
                        } else {
                            // Each failure here, whether a server code, bad JSON or no answer,
                            // also logs out of Facebook because doLogout is true.
                            handleRelateFBOperateFailed(SWITCH_ACCOUNT, code, json.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(SWITCH_ACCOUNT, 20011, "Parse data exception !", socialData, true);
                    }
                } else { // 网络超时
                    handleRelateFBOperateFailed(SWITCH_ACCOUNT, 10000,
                            "Switch account request, http connect error !", socialData, true);
                }
            }
        });
    }

    /**
     * Same flow as switchAccountExecute but against the social-login URL; a new account also
     * triggers Analyze.traceNewUser.
     */
    protected void socialLoginExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String requestJsonString = json.toString();
                Logger.d("PZAccount socialLogin requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountSocialLoginUrl, json);
                Logger.d("PZAccount socialLogin response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // 登录成功,保存账号信息
                            currentUserInfo = parseResponse(json.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onSocialLoginFinish(0, "Social login successful !",
                                        currentUserInfo);
                            }
                            Analyze.traceLogin(); // 登录分析数据发送
                            if (isNew) { // 新用户分析数据发送
                                Analyze.traceNewUser();
                            }
                        } else {
                            handleRelateFBOperateFailed(SOCIAL_LOGIN, code, json.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(SOCIAL_LOGIN, 20011, "Parse data exception !",
                                socialData, true);
                    }
                } else { // 网络超时
                    handleRelateFBOperateFailed(SOCIAL_LOGIN, 10000,
                            "Social login request, http connect error !", socialData, true);
                }
            }
        });
    }

    /**
     * Bind sends no analytics events. Apart from code 20018, every failure goes through the shared
     * path and logs out of Facebook.
     */
    protected void bindAccountExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String requestJsonString = json.toString();
                Logger.d("PZAccount bindAccount requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountBindUrl, json);
                Logger.d("PZAccount bindAccount response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // 成功,保存账号信息
                            currentUserInfo = parseResponse(json.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onBindFinish(0, "Bind account successful !",
                                        currentUserInfo);
                            }
                        } else if (code == 20018) {
                            // 不执行自动logout
                            PZUserInfo userInfo = parseBindResponse(json.optString("data"));
                            // The user from parseBindResponse is neither saved nor made current.
                            // Only the socialData being bound is attached before the listener gets
                            // code 20018.
                            userInfo.setFacebookSocialData(socialData);
                            if (mAccountListener != null) {
                                mAccountListener.onBindFinish(code, "Bind account failed !", userInfo);
                            }
                        } else {
                            handleRelateFBOperateFailed(BIND, code, json.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(BIND, 20011, "Parse data exception !", socialData, true);
                    }
                } else { // 网络超时
                    handleRelateFBOperateFailed(BIND, 10000,
                            "Bind account request, http connect error !", socialData, true);
                }
            }
        });
    }

    /**
     * Unbind logs out of Facebook on success and, through the explicit check, on code 20019. Other
     * failures pass doLogout false, so the Facebook session survives them.
     */
    protected void unbindAccountExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String requestJsonString = json.toString();
                Logger.d("PZAccount unbindAccount requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountUnbindUrl, json);
                Logger.d("PZAccount unbindAccount response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // 成功,保存账号信息
                            currentUserInfo = parseResponse(json.optString("data"));
                            // The logout runs after parseResponse has saved the updated user and
                            // before the listener is told.
                            PZFacebookHelper.getInstance().logout(); // 登出FB
                            if (mAccountListener != null) {
                                mAccountListener.onUnbindFinish(0, "Unbind account successful !",
                                        currentUserInfo);
                            }
                        } else {
                            if (code == 20019) {
                                // 该错误码时同样登出FB
                                PZFacebookHelper.getInstance().logout();
                            }
                            handleRelateFBOperateFailed(UNBIND, code, json.optString("msg"), socialData, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(UNBIND, 20011, "Parse data exception !",
                                socialData, false);
                    }
                } else { // 网络超时
                    handleRelateFBOperateFailed(UNBIND, 10000,
                            "Unbind account request, http connect error !", socialData, false);
                }
            }
        });
    }

    /**
     * Same flow as bindAccountExecute but against the update-bind URL, with no special 20018 case;
     * every failure logs out of Facebook.
     */
    protected void executeUpdateBind(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String requestJsonString = json.toString();
                Logger.d("PZAccount updateBind requestJsonString=" + requestJsonString);
                String data = OkHttpUtils.syncPostRequest(UrlConfig.accountUpdateBindUrl, json);
                Logger.d("PZAccount updateBind response=" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // 成功,保存账号信息
                            currentUserInfo = parseResponse(json.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onUpdateBindFinish(0, "Update bind successful !",
                                        currentUserInfo);
                            }
                        } else {
                            handleRelateFBOperateFailed(UPDATE_BIND, code, json.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(UPDATE_BIND, 20011, "Parse data exception !",
                                socialData, true);
                    }
                } else { // 网络超时
                    handleRelateFBOperateFailed(UPDATE_BIND, 10000,
                            "Update bind request, http connect error !", socialData, true);
                }
            }
        });
    }

    private void handleRelateFBOperateFailed(@PZOperate int operateType, int code, String msg,
                                             PZUserInfo.PZUserSocialData socialData, boolean doLogout) {
        // The logout happens even when there is no listener. The listener then gets a new
        // PZUserInfo that carries only socialData, so these failure callbacks get a non-null user
        // while login and reset failures get null.
        if (doLogout) {
            PZFacebookHelper.getInstance().logout(); // 登出FB
        }
        if (mAccountListener != null) {
            PZUserInfo userInfo = new PZUserInfo();
            userInfo.setFacebookSocialData(socialData);
            switch (operateType) {
                case SWITCH_ACCOUNT:
                    mAccountListener.onSwitchAccountFinish(code, msg, userInfo);
                    break;
                case SOCIAL_LOGIN:
                    mAccountListener.onSocialLoginFinish(code, msg, userInfo);
                    break;
                case BIND:
                    mAccountListener.onBindFinish(code, msg, userInfo);
                    break;
                case UNBIND:
                    mAccountListener.onUnbindFinish(code, msg, userInfo);
                    break;
                case UPDATE_BIND:
                    mAccountListener.onUpdateBindFinish(code, msg, userInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /* 未连接网络时 处理登录逻辑 */
    protected void handleOfflineLogin(PZLoginListener loginListener) {
        // Reuses the last user saved by parseResponse or handleOfflineReset. If none was saved or
        // it fails to deserialize, a user with only the device UUID as clientId is created, and
        // that user is not saved. The reply comes on the caller's thread from doLogin's network
        // check, or on the executor after a failed request.
        if (config.isOfflineEnable()) {
            Logger.i("PZAccount login offlineMode.");
            currentUserInfo = readLocalUserInfo(PZPlatform.getInstance().getActivity());
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(PZPlatform.getInstance().getActivity()));
            }
            if (loginListener != null) {
                loginListener.onLoginFinish(20000, "Offline login successful !", currentUserInfo);
            }
        } else if (loginListener != null) { // 不允许离线登录
            loginListener.onLoginFinish(10000, "Account login request, http connect error !", null);
        }
    }

    /* 未连接网络时 处理重置账号逻辑 */
    protected void handleOfflineReset() {
        // A new clientId comes from refreshDeviceUUID and the user is saved, so a later offline
        // login reads this user back instead of the previous one.
        if (config.isOfflineEnable()) {
            Logger.i("PZAccount reset offlineMode.");
            currentUserInfo = new PZUserInfo();
            currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(PZPlatform.getInstance().getActivity()));
            saveLocalUserInfo(PZPlatform.getInstance().getActivity(), currentUserInfo);
            if (mAccountListener != null) {
                mAccountListener.onResetFinish(20000, "Offline reset account successful !", currentUserInfo);
            }
        } else if (mAccountListener != null) {
            mAccountListener.onResetFinish(10000, "Account reset request, http connect error !", null);
        }
    }

    /**
     * Fields are filled in order, so a JSON error partway keeps the earlier ones. The user is
     * still saved and isLogin still set; with data that does not parse at all, the result holds
     * only defaults.
     */
    protected PZUserInfo parseResponse(String data) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject dataJson = new JSONObject(data);
            userInfo.setUserId(dataJson.optString("fpid"));
            userInfo.setSessionKey(dataJson.optString("sessionKey"));
            userInfo.setUserIdCreateTs(dataJson.optLong("createTimeMs"));
            userInfo.setClientId(dataJson.optString("clientUuid"));
            isNew = dataJson.optBoolean("isNew");

            // The clientUuid is stored as the device UUID even when it is empty, since optString
            // returns "" for a missing key.
            PZUtils.setDeviceUuid(PZPlatform.getInstance().getActivity(), userInfo.getClientId()); //保存到本地
            // Binding info is read only on API 19 and above; on older versions the user never gets
            // Facebook social data from here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                JSONArray bindInfosJsonArray = dataJson.optJSONArray("bindInfos");
                if (bindInfosJsonArray != null && bindInfosJsonArray.length() > 0) {
                    // 解析FB返回的绑定信息
                    for (int i = 0; i < bindInfosJsonArray.length(); i++) {
                        JSONObject bindInfosJson = new JSONObject(bindInfosJsonArray.get(i).toString());
                        // bindType arrives as a string and is converted to an int before it is
                        // compared with BIND_TYPE_FACEBOOK, which is 10.
                        if (Integer.valueOf(bindInfosJson.optString("bindType")) == BIND_TYPE_FACEBOOK) {
                            PZUserInfo.PZUserSocialData socialData = new PZUserInfo.PZUserSocialData();
                            // bindInfo uses the same id, name, email and avatar keys that
                            // buildFBDataForRequest writes.
                            JSONObject fbInfoJson = new JSONObject(bindInfosJson.optString("bindInfo"));
                            socialData.setId(fbInfoJson.optString("id"));
                            socialData.setName(fbInfoJson.optString("name"));
                            socialData.setEmail(fbInfoJson.optString("email"));
                            socialData.setAvatar(fbInfoJson.optString("avatar"));
                            userInfo.setFacebookSocialData(socialData);
                        } else {
                            userInfo.setFacebookSocialData(null);
                        }
                    }
                } else {
                    Logger.d("Current user not bound facebook !");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveLocalUserInfo(PZPlatform.getInstance().getActivity(), userInfo);
        isLogin = true;
        return userInfo;
    }

    /**
     * Reads only fpid and clientUuid. Unlike parseResponse, it changes no field, saves nothing and
     * leaves the device UUID alone.
     */
    private PZUserInfo parseBindResponse(String data) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject dataJson = new JSONObject(data);
            userInfo.setUserId(dataJson.optString("fpid"));
            userInfo.setClientId(dataJson.optString("clientUuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 读取本地保存的用户信息
     *
     * @param context Context
     * @return PZUserInfo
     */
    protected PZUserInfo readLocalUserInfo(Context context) {
        // Returns null when nothing is stored, when the stored string is empty, or when
        // deserialization throws any exception, so callers need only a null check.
        String raw = context.getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE)
                .getString(PZ_ACCOUNT_USER, null);
        if (!TextUtils.isEmpty(raw)) {
            try {
                return (PZUserInfo) ObjectSerializer.deserialize(raw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存用户信息到本地
     *
     * @param context  Context
     * @param userInfo PZUserInfo
     */
    protected void saveLocalUserInfo(Context context, PZUserInfo userInfo) {
        // apply writes in the background. Serialization errors are printed, and the previously
        // saved user stays in place.
        try {
            context.getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putString(PZ_ACCOUNT_USER, ObjectSerializer.serialize(userInfo))
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造基础数据
     *
     * @param bindType         绑定类型
     * @param tokenInfo        FBUserInfo
     * @param extraRequestJson 为null时使用当前用户的clientUuid和sessionKey
     */
    protected JSONObject buildFBDataForRequest(int bindType, PZFacebookHelper.FBUserInfo tokenInfo, Map<String, String> extraRequestJson) {
        // With extraRequestJson null, currentUserInfo must already be set or this throws
        // NullPointerException. Map entries are written first, so bindType, accessToken and
        // bindInfo overwrite any keys of the same name. A non-null map also replaces the current
        // user's fields: for example, {clientUuid: "X"} sends "X", and no sessionKey is added
        // here.
        JSONObject requestJson = PZAppData.getInstance().toJSON();
        try {
            if (extraRequestJson != null) {
                for (Map.Entry<String, String> entry : extraRequestJson.entrySet()) {
                    requestJson.put(entry.getKey(), entry.getValue());
                }
            } else {
                requestJson.put("clientUuid", currentUserInfo.getClientId());
                requestJson.put("sessionKey", currentUserInfo.getSessionKey());
            }
            requestJson.put("bindType", bindType);
            requestJson.put("accessToken", tokenInfo.getToken());
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("id", tokenInfo.getId());
            bindInfo.put("name", tokenInfo.getName());
            bindInfo.put("email", tokenInfo.getEmail());
            bindInfo.put("avatar", tokenInfo.getAvatar());
            requestJson.put("bindInfo", bindInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * Copies the four profile fields from tokenInfo but not the access token. The Facebook
     * operations hand this object back in their failure and 20018 callbacks.
     */
    protected PZUserInfo.PZUserSocialData buildFBDataForSocialData(PZFacebookHelper.FBUserInfo tokenInfo) {
        PZUserInfo.PZUserSocialData socialData = new PZUserInfo.PZUserSocialData();
        socialData.setId(tokenInfo.getId());
        socialData.setName(tokenInfo.getName());
        socialData.setEmail(tokenInfo.getEmail());
        socialData.setAvatar(tokenInfo.getAvatar());
        return socialData;
    }
}
