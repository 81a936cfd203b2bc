/*
 * Coordinates the account login lifecycle for the app's main activity: interactive, silent and
 * token-based login, binding and unbinding linked accounts, logout, account cancellation and
 * game-data upload and download. Entry points such as login, noUiLogin and loginWithType pick a
 * LoginAdapter from the registry and hand it the request. The outcome comes back through the
 * public onLoginSuccess, onLoginFailed, onLoginCancelled, onBind*, onChangeFailed and
 * onTokenExpired methods, which persist or clear state and forward to LoginManager. Dialogs are
 * opened and closed by string tag through one ViewManager, and their listener objects route clicks
 * back into this class. The token and serialized user data live in SharedPreferences under
 * "dbt_login_token" and "dbt_login_userInfo", with userData as the in-memory copy, and loggingIn
 * blocks overlapping login() calls until a result callback clears it.
 */
package com.common.account.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginKey;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountUtils;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginKeyReader;
import com.common.account.utils.LoginRequestManager;
import com.common.account.utils.UserInfoStore;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.login.UserInfo;
import com.common.common.utils.LoginTypeUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import accountsdk.core.login.listener.ConfirmDialogListener;
import accountsdk.core.login.listener.GameDataCallback;
import accountsdk.core.login.listener.LoginDialogListener;
import accountsdk.core.login.listener.LoginRequestCallback;
import accountsdk.core.login.listener.OffsiteDialogListener;
import accountsdk.core.login.listener.UserSecurityListener;
import accountsdk.core.login.manager.LoginAdapterRegistry;
import cyraDor.da.WgcxK.manager.ViewManager;
import accountsdk.core.login.view.BaseLoginView;
import accountsdk.core.login.view.ConfigurableLoginAdapter;
import accountsdk.core.login.view.LoginAdapter;
import accountsdk.core.login.view.LoginDialogView;

public class LoginFlowManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LoginFlowManager sInstance;
    /**
     * In-memory copy of the data from the last login or bind response; null before any login and
     * after clearLoginInfo, so most readers fall back to SharedPreferences when it is null.
     */
    public LoginDateBean userData;
    /**
     * Adapter waiting for an activity result; onActivityResult forwards exactly one result to it
     * and then drops it, and login and noUiLogin reset it before starting.
     */
    private LoginAdapter pendingResult;
    private ViewManager dialogManager = null;
    private LoginAdapterRegistry adapterRegistry = new LoginAdapterRegistry();
    private HashMap<String, LoginKey> appKeys = new HashMap<>();
    private LoginDialogView cancellationDialog;
    /**
     * Type of the latest login started through startLogin or noUiLogin, used to label the success
     * and failure events; stays "-1" until one of them runs, and loginWithType does not update it.
     */
    private String lastLoginType = "-1";
    private BaseLoginView loadingDialog;
    /**
     * Set by onUnbindClick and read later by the change events, where true reports type 1 and
     * false type 2.
     */
    private boolean phoneLogin = false;
    private LoginDialogView securityDialog;
    private boolean sameUser = false;
    private UserInfoStore userInfoStore = new UserInfoStore();
    /**
     * Loaded lazily from userInfoStore by getToken the first time the stored token is empty;
     * afterwards it is only cleared, never set back to null.
     */
    private Map<String, Object> userCache;
    /**
     * True from the start of a login attempt until a success, failure, cancel, bind success or
     * token-expiry callback clears it; login() returns early while it is set.
     */
    private boolean loggingIn = false;
    /**
     * Receives the clicks from the user security dialog that showUserInfo opens.
     */
    UserSecurityListener dialogListener = new UserSecurityListener() {
        @Override
        public void onBindClick(String loginType) {
            log(" \u70b9\u51fb\u7ed1\u5b9a");
            LoginAdapter adapter = getAdapter(loginType);
            log("type:" + loginType + " login adapter:" + adapter);
            if (adapter == null || !isActivityAlive()) {
                return;
            }
            // Binds with an empty user name and the current token from getToken, and only while
            // the main activity is still alive.
            adapter.bind("", getToken());
        }

        @Override
        public void onSwitchAccount() {
            LoginRequestManager.getInstance().setSwitchAccount(true);
            // Passing true removes the TU login type from the offered choices.
            showLoginPage(true);
        }

        @Override
        public void onCancellationClick() {
            log(" \u70b9\u51fb\u6ce8\u9500\u9875\u9762");
            showCancelDialog();

        }


        @Override
        public void onLogoutClick() {
            log(" \u70b9\u51fb\u9000\u51fa\u767b\u5f55");
            if (getActivity() == null) {
                return;
            }
            // Confirming shows a loading view before logging out, while the no-UI dismissal path
            // logs out without it.
            dialogManager.openViewWithListener("login_out_tag", "", new ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    log("onConfirm");
                    if (isActivityAlive()) {
                        log(" \u5f00\u59cb\u9000\u51fa\u767b\u5f55");
                        loadingDialog = dialogManager.openViewWithListener("loading_login_tag", "", null);
                        logout();
                    }
                }


                @Override
                public void onDisMiss() {
                    log("onCancel");
                    dismissDialogs("login_out_tag");
                    dismissDialog("user_security_tag");
                }

                @Override
                public void onNoUiMiss() {
                    if (!isActivityAlive()) {
                        return;
                    }
                    log(" \u5f00\u59cb\u9000\u51fa\u767b\u5f55");
                    logout();
                }
            });
        }

        @Override
        public void onDisMiss() {
            log(" \u5173\u95ed");
            LoginManager.getInstance().closeUserInfo();

        }

        @Override
        public void onUnbindClick(String loginType, String head, String mail, String accountId) {
            LoginAdapter adapter = getAdapter(loginType);
            log(" \u70b9\u51fb\u89e3\u7ed1/\u66f4\u6362");
            // Recorded before the unbind so the later change-success or change-failed event
            // reports the matching type.
            if (loginType.equals(LoginFormat.PHONE.getLoginType())) {
                phoneLogin = true;
            } else {
                phoneLogin = false;
            }
            log("type:" + loginType + " login adapter:" + adapter);

            // Joins the two parts with a comma, so head "a" and mail "b" give "a,b"; unbindAccount
            // builds the same key.
            String accountKey = head + "," + mail;
            Activity activity = getActivity();
            // The unbind is skipped if no adapter is registered for the type or no live activity
            // exists.
            if (adapter != null && activity != null) {
                adapter.unBind(accountKey, accountId);
            }
        }

        @Override
        public void onNoUiMiss() {

        }
    };


    /**
     * Receives the clicks from the login-choice dialog that showLoginPage opens under the
     * "loading_main_tag" tag.
     */
    LoginDialogListener loginListener = new LoginDialogListener() {
        @Override
        public void onLoginClick(Context context, String strTag) {
            log("点击登录" + strTag);
            // A null user name is passed, so the chosen adapter starts a fresh login instead of a
            // token login.
            startLogin(null, strTag);
        }


        @Override
        public void onDisMiss() {
            log(" 取消登录");
            onCancelLogin();
        }

        @Override
        public void onNoUiMiss() {

        }


    };

    /**
     * The report methods select an entry by position, so id 3 means "dbt_jh_login_success" and id
     * 5 "dbt_jh_login_failed"; the ids used in this class run from 0 to 12, matching the 13
     * entries, and reordering the array changes every reported event.
     */
    private String[] eventNames = {"dbt_jh_login_dlg_show", "dbt_jh_login_dlg_cancle", "dbt_jh_login_start", "dbt_jh_login_success", "dbt_jh_login_cancle"
            , "dbt_jh_login_failed", "dbt_jh_login_bind_success", "dbt_jh_login_bind_failed", "dbt_jh_login_replace_success", "dbt_jh_login_replace_failed", "dbt_jh_login_out_success", "dbt_jh_login_out_failed",
            "dbt_jh_login_offsite"};

    /**
     * Indexed by the position that LoginTypeUtils.indexOf returns for a login type.
     */
    private String[] loginTypeNames = {"游客", "手机", "邮箱", "QQ", "微信", "Facebook", "谷歌", "huawei", "Line", "谷歌游戏"};

    private LoginFlowManager() {
        dialogManager = new ViewManager();
    }

    private void dismissDialogs(String... tags) {
        dialogManager.dismissViews(tags);
    }

    private void dismissDialog(String tag) {
        dialogManager.showViewByTag(tag);
    }

    /**
     * Confirming shows a loading view and then submits; the no-UI path submits directly;
     * dismissing closes the cancellation and status dialogs.
     */
    private void showCancelDialog() {

        log(" 弹出注销页面");
        if (getActivity() == null) {
            return;
        }
        // Kept in a field so the cancellation dialog view stays reachable after it opens.
        cancellationDialog = (LoginDialogView) dialogManager.openViewWithListener("Cancellation_out_tag", "", new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                log(" 用户确认");
                log(" 弹出状态框");
                loadingDialog = dialogManager.openViewWithListener("loading_login_tag", "", null);
                submitCancellation();
            }

            @Override
            public void onDisMiss() {
                log("cancellationLogin onCancel222");
                if (!isActivityAlive()) {
                    return;
                }
                dismissDialogs(
                        "login_status_tag",
                        "Cancellation_out_tag",
                        "Cancellation_third_out_tag"
                );
                dismissDialog("user_security_tag");

            }


            @Override
            public void onNoUiMiss() {

                submitCancellation();
            }
        });
    }

    /**
     * Records the type and reports the start event only when an adapter exists; otherwise no
     * result callback will arrive, so loggingIn is cleared here to avoid blocking later login()
     * calls.
     */
    private void startLogin(String userName, String type) {
        log(" login --- >");
        LoginAdapter adapter = adapterRegistry.getAdapter(type);
        log("type:" + type + " login adapter:" + adapter);
        if (adapter != null) {
            // userName is passed as the second argument, so autoLogin's token reaches the adapter
            // in that position.
            adapter.login("", userName);
            log(" 统计打点 ：登录");
            lastLoginType = type;
            reportLoginEvent(2, type);

        } else {
            loggingIn = false;
        }
    }

    private void log(String msg) {
        AccountUtils.log("DAULoginManager ---" + msg);
    }

    /**
     * Returns null both when no main activity is set and when it is finishing, so callers only
     * need a null check.
     */
    private Activity getActivity() {
        Activity activity = (Activity) UserAppHelper.getInstance().getMainAct();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * Adds the readable type name when LoginTypeUtils knows the type and "auto" otherwise; only id
     * 5, the failure event, also carries error_msg. For example, reportEvent(5, type, code) sends
     * the name and the failure code, while id 2 sends the name alone.
     */
    private void reportEvent(int id, String loginType, String error) {
        HashMap<String, Object> params = new HashMap<>();
        int index = LoginTypeUtils.indexOf(loginType);
        if (index != -1) {
            params.put("name", loginTypeNames[index]);
        } else {
            params.put("name", "auto");
        }
        if (id == 5) {
            params.put("error_msg", error);
        }
        BaseActivityHelper.onNewEvent(eventNames[id], params, new int[]{1, 4});
    }

    private void reportLoginEvent(int id, String loginType) {
        reportEvent(id, loginType, "");
    }

    /**
     * Drops the in-memory user, the cached map and the stored token, but leaves
     * "dbt_login_userInfo" in place, so getUserId can still read that JSON, while getUserInfoJson
     * returns "" once the token is gone.
     */
    private void clearLoginInfo() {
        log("清除登录信息");
        userData = null;
        if (userCache != null) {
            userCache.clear();
        }
        SharedPreferencesUtil.getInstance().setString("dbt_login_token", "");
    }

    /**
     * getActivity already filters out finishing activities, so this amounts to a non-null check.
     */
    private boolean isActivityAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Reports type 1 for phone and 2 otherwise; oldNum carries whatever string the caller passes,
     * the old account on success and the error message on failure.
     */
    private void reportChangeEvent(int id, boolean isPhone, String mail) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", isPhone ? 1 : 2);
        params.put("oldNum", mail);
        BaseActivityHelper.onNewEvent(eventNames[id], params, new int[]{1, 4});
    }

    private void reportSimpleEvent(int id) {
        BaseActivityHelper.onNewEvent(eventNames[id], new int[]{1, 4});
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static LoginFlowManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginFlowManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginFlowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reports id 9 ("dbt_jh_login_replace_failed") and forwards "0" as the update result.
     */
    public void onChangeFailed(String errorMsg) {
        log(" 更换失败 统计打点");
        reportChangeEvent(9, phoneLogin, errorMsg);
        LoginManager.getInstance().serverNoUiLoginUpdatePhoneMail("0");
    }

    /**
     * The guard returns before anything else, and a missing activity returns before loggingIn is
     * set, so no flag is left set with no attempt running.
     */
    public void login() {
        if (loggingIn) {
            return;
        }
        log(" login ：调用登录");
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        loggingIn = true;
        pendingResult = null;
        initAppKeys();
        // The choice between the login page and token login runs on the UI thread because both
        // paths can open dialogs.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty token, both stored and cached, means there is no session to resume, so
                // the choice page opens; otherwise the saved token is used for autoLogin.
                if (TextUtils.isEmpty(getToken())) {

                    showLoginPage(false);
                } else {

                    autoLogin();
                    log(" login ：自动登录");
                }
            }
        });
    }

    public void onBindFailed() {
        log(" 绑定失败 统计打点");
        // Id 7 is "dbt_jh_login_bind_failed"; "0" is then forwarded as the bind result.
        reportSimpleEvent(7);
        LoginManager.getInstance().serverNoUiLoginBind("0");
    }

    public ViewManager getDialogManager() {
        return dialogManager;
    }

    /**
     * Disables the dialog manager's login flag before starting, which also changes
     * isNoLoginEnabled for later calls.
     */
    public void loginWithType(final String type, String userName, final String token) {
        loggingIn = true;
        dialogManager.setLoginEnabled(false);
        LoginAdapter adapter = adapterRegistry.getAdapter(type);
        if (adapter != null) {
            // Type "-1" reuses the stored token from getToken and ignores the passed one; every
            // other type uses the caller's token.
            String realToken = TextUtils.equals("-1", type) ? getToken() : token;
            adapter.login(userName, realToken);
        } else {
            // No adapter sends no result callback, so the flag is cleared here.
            loggingIn = false;
        }
    }

    public UserInfo getUserInfo() {
        return userInfoStore.getUserInfo();
    }

    public void notifyCloseBind() {
        log(" notifyCloseBind");
        dismissDialog("user_security_tag");
    }

    /**
     * Tries the in-memory user, then the stored user JSON, then the cached map's "userId", and
     * returns "" when none has it; a non-empty stored JSON is returned even if parsing yields
     * null, which gives "".
     */
    public String getUserId() {
        log(" getUserId");
        if (userData != null) {
            return userData.getUserId();
        }
        String userStr = SharedPreferencesUtil.getInstance().getString("dbt_login_userInfo", "");
        if (!TextUtils.isEmpty(userStr)) {
            LoginDateBean bean = new Gson().fromJson(userStr, LoginDateBean.class);
            if (bean == null) {
                return "";
            }
            return bean.getUserId();
        }
        if (userCache != null) {
            Object userId = userCache.get("userId");
            if (userId != null) {
                return (String) userId;
            }
        }
        return "";
    }

    /**
     * Forwarded at most once: the field is cleared after delivery, so a second result with the
     * same adapter is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingResult != null) {
            pendingResult.onActivityResult(requestCode, resultCode, data);
            pendingResult = null;
        }
    }

    public void onLoginSuccess(LoginResultBean bean) {
        dismissDialogs("loading_main_tag", "loading_login_tag");
        LoginDateBean data = bean.getData();
        // Compared before userData is overwritten, since getUserId reads userData first; after the
        // assignment the comparison would always match.
        sameUser = data != null && TextUtils.equals(this.getUserId(), data.getUserId());
        userData = data;
        log(" 更新用户信息 loginSuccess : " + userData);
        if (userData != null) {
            // The token and user JSON are written first so getToken and getUserId see the new
            // session before LoginManager is notified.
            SharedPreferencesUtil.getInstance().setString("dbt_login_token", userData.getToken());
            log(" loginSuccess token saved");
            try {
                Gson gson = new Gson();
                String data_json = gson.toJson(userData);
                SharedPreferencesUtil.getInstance().setString("dbt_login_userInfo", data_json);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }

        loggingIn = false;
        log(" 打点统计，登录成功");
        LoginManager.getInstance().loginSuccess();
        reportLoginEvent(3, lastLoginType);
        // An open security dialog is refreshed so it shows the new account data.
        if (securityDialog != null && !securityDialog.isClosed()) {
            securityDialog.refresh("update");
        }
        dialogManager.onLoginFinished();
        // The cached map is no longer needed because the token and user now come from
        // SharedPreferences.
        if (userCache != null) {
            userCache.clear();
        }
        SharedPreferencesUtil.getInstance().setBoolean("account_login3_success", true);
    }

    public void setPendingResult(LoginAdapter result) {
        this.pendingResult = result;
    }

    /**
     * The SharedPreferences token takes priority; only when it is empty does the cache map's
     * "token" entry count, and if that entry is missing the empty stored value is returned.
     */
    public String getToken() {
        String userStr = SharedPreferencesUtil.getInstance().getString("dbt_login_token", "");
        if (TextUtils.isEmpty(userStr)) {
            if (userCache == null) {
                userCache = userInfoStore.getUserCache();
            }
            Object token = userCache.get("token");
            if (token != null) {
                return token.toString();
            }
        }
        log("获取缓存token");
        return userStr;
    }


    public void onLoginCancelled() {
        log(" notifyCloseLogin");
        // Clears loggingIn so that a later login() call is not blocked, and reports id 4
        // ("dbt_jh_login_cancle").
        loggingIn = false;
        dismissDialog("loading_main_tag");
        log(" 统计打点 ：取消登录");
        reportSimpleEvent(4);
    }

    public void clearUserInfoCache() {
        userInfoStore.clear();


    }

    /**
     * On success the local session is cleared first, then LoginManager is told either
     * cancelNoLogin or a "1" logout result depending on isNoLoginEnabled; the UI cleanup only runs
     * while an activity is alive.
     */
    public void submitCancellation() {
        log(" 发起注销请求");
        LoginRequestManager.getInstance().requestCancellation(new LoginRequestCallback() {

            @Override
            public void onSuccess(LoginResultBean bean) {
                log(" 注销申请成功");

                clearLoginInfo();
                if (LoginFlowManager.getInstance().isNoLoginEnabled())
                {
                    LoginManager.getInstance().cancelNoLogin();
                }
                else
                {
                    LoginManager.getInstance().serverNoUiLogout("1");
                }
                if (!isActivityAlive()) {
                    return;
                }
                dismissDialogs(
                        "Cancellation_out_tag",
                        "Cancellation_sure_tag",
                        "Cancellation_third_out_tag",
                        "Cancellation_third_sure_tag",
                        "login_status_tag",
                        "user_security_tag",
                        "loading_login_tag"

                );
                log(" 弹出注销结果页面");

                // All cancellation, status, security and loading dialogs are closed before the
                // success view opens, so only that view remains.
                dialogManager.openViewWithListener("cancellation_success_tag", "", null);
            }

            @Override
            public void onFail(String msg, String code) {
                log(" 注销申请失败 ： code " + code + " msg : " + msg);
                // Failure and offline both report "0"; only failure shows the toast, and offline
                // also closes the cancellation dialog.
                LoginManager.getInstance().serverNoUiLogout("0");

                if (!isActivityAlive()) {
                    return;
                }
                dismissDialogs(
                        "login_status_tag",
                        "loading_login_tag"
                );
                AccountUtils.getInstance().showToast(AccountUtils.getInstance().getString("jh_dl_fail") );
            }

            @Override
            public void offLine() {
                log(" cancellationLogin offLine");
                LoginManager.getInstance().serverNoUiLogout("0");
                if (!isActivityAlive()) {
                    return;
                }
                dismissDialogs(
                        "login_status_tag",
                        "loading_login_tag",
                        "Cancellation_out_tag"
                );
            }
        });
    }

    /**
     * Unlike onLoginSuccess, the stored token is replaced only when the response has a non-empty
     * one, so a bind reply without a token keeps the current session.
     */
    public void onBindSuccess(LoginResultBean bean, String oldMail) {

        log(" 更新用户信息 bindSuccess");
        LoginDateBean data = bean.getData();
        userData = data;

        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getToken())) {
                SharedPreferencesUtil.getInstance().setString("dbt_login_token", userData.getToken());

            }
            try {
                Gson gson = new Gson();
                String data_json = gson.toJson(userData);
                SharedPreferencesUtil.getInstance().setString("dbt_login_userInfo", data_json);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }

        loggingIn = false;
        // A null or empty oldMail means a first bind, reported as id 6 with bind result "1";
        // otherwise it was a replacement, reported as id 8 with the old value and update result
        // "1".
        if (TextUtils.isEmpty(oldMail)) {
            log(" 绑定成功 统计打点");
            reportSimpleEvent(6);
            LoginManager.getInstance().serverNoUiLoginBind("1");
        } else {
            log(" 更换成功 统计打点");
            reportChangeEvent(8, phoneLogin, oldMail);
            LoginManager.getInstance().serverNoUiLoginUpdatePhoneMail("1");
        }
        // The security dialog is refreshed only when the user still has linked accounts and an
        // activity exists.
        if (getAccountInfos().size() == 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (securityDialog != null && !securityDialog.isClosed()) {
            securityDialog.refresh("update");
        }
    }

    public void setAdapterParam(String type, String param) {
        LoginAdapter adapter = adapterRegistry.getAdapter(type);
        // Only adapters of the configurable kind accept a parameter; any other or missing adapter
        // ignores the call.
        if (adapter instanceof ConfigurableLoginAdapter) {
            ((ConfigurableLoginAdapter) adapter).setParam(param);
        }
    }

    // 0: not logged in or login in progress, 1: token and user data present, 2: token only
    public int getLoginState() {
        // For example, with loggingIn false, a stored token "t" and userData null, the first check
        // fails and the second returns 2; with no token at all it returns 0.
        if (loggingIn) {
            return 0;
        }
        if (TextUtils.isEmpty(getToken()) || userData == null) {
            return TextUtils.isEmpty(getToken()) ? 0 : 2;
        }
        return 1;
    }

    public void onLoginFailed(String code, String msg) {
        log("loginFail 打点统计，登录失败");
        // The failure code is passed as the error text, so it appears as error_msg on the failure
        // event.
        reportEvent(5, lastLoginType, code);
        LoginManager.getInstance().loginFail(code, msg);

        dialogManager.onLoginFinished();
        loggingIn = false;
    }

    /**
     * loggingIn is set before the activity check and cleared again when no activity exists.
     */
    public void noUiLogin(final String type, final boolean autoFailOpen) {
        loggingIn = true;
        dialogManager.setLoginEnabled(false);
        Activity act = getActivity();
        if (act == null) {
            loggingIn = false;
            return;
        }
        pendingResult = null;
        initAppKeys();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An adapter login runs when there is no token or when autoFailOpen forces it;
                // otherwise the saved token is used through autoLogin.
                if (TextUtils.isEmpty(getToken()) || autoFailOpen) {
                    log(" noUiLogin --- >");
                    LoginAdapter adapter = getAdapter(type);
                    log("type:" + type + " login adapter:" + adapter);
                    if (adapter != null) {
                        // Receives the current token, which can only be non-empty here when
                        // autoFailOpen forced this branch.
                        adapter.login("", getToken());
                        log(" 统计打点 ：无界面登录");
                        lastLoginType = type;
                        reportLoginEvent(2, type);

                    } else {
                        loggingIn = false;
                    }
                } else {
                    autoLogin();
                }
            }

        });
    }

    /**
     * Success clears the session, closes the logout, status and loading dialogs, runs onLogout and
     * reports id 10; failure keeps the session, shows a toast and reports id 11; offline only
     * closes dialogs.
     */
    public void logout() {
        LoginRequestManager.getInstance().requestLogout(new LoginRequestCallback() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                log("登出成功");
                clearLoginInfo();
                dismissDialogs("login_out_tag", "login_status_tag", "loading_login_tag");
                onLogout();
                reportSimpleEvent(10);

            }


            @Override
            public void onFail(String msg, String code) {
                log("登出失败");
                dismissDialogs("login_status_tag", "loading_login_tag");
                AccountUtils.getInstance().showToast(AccountUtils.getInstance().getString("jh_dl_fail") );
                reportSimpleEvent(11);
            }

            @Override
            public void offLine() {
                log("用户离线");
                dismissDialogs("login_status_tag", "loading_login_tag");
            }
        });
    }

    /**
     * With no in-memory user it parses getUserInfoJson, which is "" without a token, so a
     * logged-out state returns null instead of the stale stored JSON.
     */
    public LoginDateBean getLoginData() {
        if (userData == null) {
            String data = getUserInfoJson();
            if (!TextUtils.isEmpty(data)) {
                return new Gson().fromJson(data, LoginDateBean.class);
            }
        }
        return userData;
    }

    public boolean isNoLoginEnabled() {
        return dialogManager.isLoginEnabled();
    }

    /**
     * Uses the same "head,mail" key as onUnbindClick, but with an empty account id.
     */
    public void unbindAccount(String type, String head, String mail) {
        LoginAdapter adapter = adapterRegistry.getAdapter(type);
        log("type:" + type + " login adapter:" + adapter);
        if (adapter == null) {
            return;
        }
        adapter.unBind(head + "," + mail, "");
    }

    /**
     * Reads the key file only when the WT or QQ type is configured and neither key is stored yet,
     * so repeated calls read it once; of the read map only the two matching entries are kept,
     * under their LoginFormat types.
     */
    public void initAppKeys() {
        List<String> allowTypes = AccountUtils.getInstance().getLoginTypes();
        if (allowTypes.contains(LoginFormat.WT.getLoginType()) || allowTypes.contains(LoginFormat.QQ.getLoginType())) {
            if (!appKeys.containsKey( LoginFormat.WT.getLoginType()) && !appKeys.containsKey( LoginFormat.QQ.getLoginType())) {
                log(" initAppKey for wt  qq");
                Map<String, LoginKey> keyMap = LoginKeyReader.readKeys(UserAppHelper.getInstance().getMainAct());
                for (String typeStr : keyMap.keySet()) {
                    LoginKey value = keyMap.get(typeStr);
                    if ("Wechat".equals(typeStr)) {
                        appKeys.put(LoginFormat.WT.getLoginType(), value);
                        log(" initAppKey wechat:" + value.toString());

                    } else if ("QQ".equals(typeStr)) {
                        appKeys.put(LoginFormat.QQ.getLoginType(), value);
                        log(" initAppKey QQ:" + value.toString());
                    }
                }
            }
        } else {
            log(" 未配置 QQ 或微信  不取key");
        }
    }

    /**
     * Returns a fresh empty list without a user, so callers can test the size without a null
     * check.
     */
    public List<LoginAccountInfo> getAccountInfos() {
        if (userData != null) {
            return userData.getAccountInfo();
        }
        return new ArrayList<LoginAccountInfo>();
    }

    /**
     * Without a local user it fails at once with the key; on a server failure the returned code is
     * forwarded in the key's place.
     */
    public void uploadGameInfo(String key, String value) {
        log(" 上传游戏信息");
        if (userData == null) {
            log(" 本地用户信息为空");
            LoginManager.getInstance().upDataFail(key);
            return;
        }
        LoginRequestManager.getInstance().uploadGameData(key, value, new GameDataCallback() {
            @Override
            public void onSuccess(String key, String value) {
                log(" 上传游戏信息成功 key: " + key + ",value: " + value);
                LoginManager.getInstance().upDataSuccess(key);
            }

            @Override
            public void onFail(String code) {
                log(" 上传游戏信息失败 key " + code);
                LoginManager.getInstance().upDataFail(code);
            }
        });
    }

    public void onCancelLogin() {
        log(" notifyCancelLogin");
        dismissDialogs("loading_main_tag");
        // The dialog-cancel event id 1 is reported only when isNoLoginEnabled is true, the case in
        // which showLoginPage opened the dialog.
        if (isNoLoginEnabled()) {
            log(" 统计打点 ：取消登录框");
            reportSimpleEvent(1);
        }
        loggingIn = false;

        LoginManager.getInstance().cancelLogin();
    }

    /**
     * Uses the ATM type with the current token in the user-name position of startLogin, which
     * hands it to the adapter as the second login argument.
     */
    public void autoLogin() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        startLogin(getToken(), LoginFormat.ATM.getLoginType());
    }

    public void showLoginPage(boolean tutorialFirst) {
        loggingIn = true;
        // Copied so that removing the TU type does not change the configured list.
        List<String> list = new ArrayList<>(AccountUtils.getInstance().getLoginTypes());
        log(" 配置登录类型：" + list);
        log("0：游客，1：手机，2：邮箱，3：QQ，4：微信，5：fb，6：line ,7: 谷歌,8: 谷歌游戏");
        // No configured types means nothing can be shown, so loggingIn is cleared right away.
        if (list.isEmpty()) {
            loggingIn = false;
            return;
        }
        if (tutorialFirst) {
            list.remove(LoginFormat.TU.getLoginType());
        }
        if (isNoLoginEnabled()) {
            dialogManager.openViewWithListener("loading_main_tag", list.toString(), loginListener);
            log(" 统计打点 ：展示登录页面");
            reportSimpleEvent(0);

        } else {
            // The whole list's text is used as the registry key, so types "0" and "1" give the key
            // "[0, 1]"; if no adapter matches, nothing starts.
            LoginAdapter adapter = adapterRegistry.getAdapter(list.toString());
            if (adapter != null) {
                adapter.login("", "");
            }
        }
    }


    public void downloadGameInfo(final String key) {
        log(" 下拉游戏信息 " + key);
        // Without a local user it fails with an empty data string; server failures forward the
        // code in the key's place.
        if (userData == null) {
            log(" 本地用户信息为空");
            LoginManager.getInstance().downDataFail(key, "");

            return;
        }
        LoginRequestManager.getInstance().downloadGameData(key, new GameDataCallback() {
            @Override
            public void onSuccess(String key, String data) {
                log(" 下拉游戏信息 key " + key + ",value " + data);
                LoginManager.getInstance().downDataSuccess(key, data);
            }

            @Override
            public void onFail(String code) {
                log(" 下拉游戏信息 key " + code);
                LoginManager.getInstance().downDataFail(code, "");

            }
        });
    }

    public boolean isSameUser() {
        return sameUser;
    }

    public String getUserInfoJson() {
        log("getUsrInfo : " + userData);
        // No token means no session, so "" is returned even when stale user JSON is still stored.
        if (TextUtils.isEmpty(getToken())) {
            return "";
        }
        if (userData != null) {
            try {
                Gson gson = new Gson();
                gson.toJson(userData);
                return gson.toJson(userData);
            } catch (Exception e) {
                return "";
            }
        } else {
            String userStr = SharedPreferencesUtil.getInstance().getString("dbt_login_userInfo", "");
            return userStr;
        }
    }

    public void onBindSuccessWithoutKey(LoginResultBean bean) {
        // A null old value routes onBindSuccess to the first-bind branch.
        onBindSuccess(bean, null);
    }

    /**
     * The session is cleared even when no activity is alive; the dialog handling and event id 12
     * only follow when one is.
     */
    public void onTokenExpired() {
        loggingIn = false;
        log(" token 失效....");
        clearLoginInfo();

        if (!isActivityAlive()) {
            return;
        }
        dismissDialogs(
                "user_security_tag",
                "loading_main_tag"

        );
        // Relogin starts a new login(), whose guard passes because loggingIn was cleared above;
        // dismissing by either path signs out locally and reports the invalid token.
        dialogManager.openViewWithListener("login_offsite_tag", "", new OffsiteDialogListener() {

            @Override
            public void onRelogin() {
                log(" 重新登录---");
                login();
            }

            @Override
            public void onDisMiss() {
                log(" 关闭---");
                LoginFlowManager.getInstance().onLogout();
                LoginManager.getInstance().loginTokenInvalid();
            }

            @Override
            public void onNoUiMiss() {
                onDisMiss();
            }
        });
        reportSimpleEvent(12);
    }

    /**
     * Needs a live activity and at least one linked account; the flag is sent as "showFirst|1" or
     * "showFirst|0", and the view is kept so later login or bind results can refresh it.
     */
    public void showUserInfo(boolean isFirst) {
        log(" showUserInfo");
        if (getActivity() == null) {
            return;
        }
        if (getAccountInfos().size() == 0) {
            log(" 未登录");
            return;
        }
        int first = isFirst ? 1 : 0;
        securityDialog = (LoginDialogView) dialogManager.openViewWithListener("user_security_tag", "showFirst|" + first, dialogListener);
    }

    public LoginAdapter getPendingResult() {
        if (pendingResult != null) {
            return pendingResult;
        }
        return null;
    }

    public LoginAdapter getAdapter(String type) {
        return adapterRegistry.getAdapter(type);
    }

    public void bindAccount(String type, String userName, String accountID) {
        // Keys are loaded first so a key-based adapter has them when bind runs.
        initAppKeys();
        LoginAdapter adapter = adapterRegistry.getAdapter(type);
        log("type:" + type + " login adapter:" + adapter);
        if (adapter == null) {
            return;
        }
        adapter.bind(userName, accountID);
    }

    public void onLogout() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The LoginManager notice and the dialog cleanup run on the UI thread, so callbacks from
        // other threads can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" 开始退出登录");
                LoginManager.getInstance().loginOutLine();
                dismissDialogs("user_security_tag", "loading_main_tag");
            }

        });
    }
}
