/*
 * Turns platform-side results into event payloads for the game layer. Each public on* method logs
 * a line tagged with the current app type, packs its arguments into a HashMap under fixed string
 * keys, and hands that map with a numeric string event code to the abstract sendResult; list
 * results go to sendListResult instead. Subclasses decide how payloads are delivered and implement
 * the remaining abstract state and SDK hooks. getInstance lazily builds one shared instance,
 * choosing the subclass from UserApp's app type, and it refreshes the static appType on every
 * call, which log and onGameLogin both read. The event codes and key spellings are the contract
 * with the receiver, so editing any of these strings changes what the other side gets.
 */
package callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the callback singleton; the constructor is protected so that instances come from
 * getInstance, which picks the concrete subclass.
 */
public abstract class GameCallbackHelper {

    /**
     * Log tag shared by every message that log writes for this class and its subclasses.
     */
    private static String TAG = "COM-GameCallbackHelper";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    protected static volatile GameCallbackHelper instance = null;
    /**
     * Holds "Undefined" until the first getInstance call and is then overwritten on every call; it
     * feeds the log prefix and the -1 remapping in onGameLogin.
     */
    private static String appType = "Undefined";

    protected GameCallbackHelper() {
    }

    /**
     * Returns the shared helper and creates it on first use inside a lock on the class. appType is
     * re-read before the null check on every call, but the subclass is chosen only once, so a
     * later change of app type alters logging and onGameLogin and never swaps GameCallbackImpl for
     * DefaultCallbackImpl or back.
     */
    public static GameCallbackHelper getInstance() {
        appType = UserApp.getAppType();
        if (instance == null) {
            synchronized (GameCallbackHelper.class) {
                // Second null check inside the lock, so two threads that both saw null cannot each
                // build an instance.
                if (instance == null) {
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GameCallbackImpl();
                    } else {
                        instance = new DefaultCallbackImpl();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Event 95: the wallpaper outcome goes out as a boolean under "result".
     */
    public void onSetWallpaperResult(boolean result) {
        log("setWallpaperForResult(95)---result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("95", data);
    }

    /**
     * Event 98: offer-wall reward; the reward amount is boxed as an Integer under "reward" next to
     * the adsCode string.
     */
    public void onOfferWallAdsReward(String adsCode, int reward) {
        log("offerWallAdsRewardCallback(98)---adsCode:" + adsCode + ",reward:" + reward);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("adsCode", adsCode);
        data.put("reward", reward);
        sendResult("98", data);
    }

    /**
     * 视频播放回调
     * <br>
     *
     * @param videoFlag 视频标识
     * @param actionTime 动作时间
     */
    public void onVideoPlayActionTime(int videoFlag, long actionTime) {
        // Reports through event 67 with result fixed at 0 and the given actionTime. For example,
        // videoFlag 3 with actionTime 1500 sends {videoFlag=3, result=0, actionTime=1500}.
        onVideoPlayResultWithTime(videoFlag, 0, actionTime);
    }

    /**
     * Event 13: upload status code and the key it concerns.
     */
    public void onLoginUploadUserData(int code, String key) {
        log("loginUploadUserDataCallback(13), code:" + code + ",key:" + key);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("key", key);
        sendResult("13", data);
    }

    /**
     * Event 30: the list is passed unchanged to sendListResult rather than being wrapped in a map.
     */
    public void onRefundProducts(List<Map<String, String>> refundProducts) {
        log("getRefundProductCallback(30)");
        sendListResult("30", refundProducts);
    }

    /**
     * Event 81: the selected file path is sent under "path".
     */
    public void onServerFileSelected(String filePath) {
        log("serverFileSelectorCallBack(81)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("path", filePath);
        sendResult("81", data);
    }

    /**
     * Event 15 carries code, status and result; onCancelAccount sends the same three keys under
     * event 16.
     */
    public void onCancelAccountStatus(int code, int status, String result) {
        log("getCancelAccountStatusCallback(15)---code:" + code + ",status:" + status + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        sendResult("15", map);
    }

    /**
     * Event 108: a message from the watch, forwarded as-is under "msg".
     */
    public void onWatchMessageReceived(String msg) {
        log("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("msg", msg);
        sendResult("108", data);
    }

    /**
     * Event 2: the result argument is sent under the key "state", not "result".
     */
    public void onServerNoUiLogin(String result, String serverCode) {
        log("serverNoUiLoginCallBack(2) -- state:" + result + " serverCode:" + serverCode);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("state", result);
        data.put("serverCode", serverCode);
        sendResult("2", data);
    }

    /**
     * Event 61: the country code string under "result".
     */
    public void onIsoCountryCode(String result) {
        log("OnlineIsoCountryCodeCallback(61)---result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("61", data);
    }

    /**
     * Event 77: the asset pack path is sent under "assetPath", the key the receiver reads, which
     * differs from the parameter name.
     */
    public void onGoogleAssetDownloadSuccess(String moduleName, String assetPackPath) {
        log("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("moduleName", moduleName);
        data.put("assetPath", assetPackPath);
        sendResult("77", data);
    }

    @Deprecated
    public void onNeedCertification(int type) {
        log("needCertificationCallback(20)---result:" + type);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", type);
        sendResult("20", data);
    }

    /**
     * App应用服务器登录回调
     * <br>
     *
     * @param state 状态
     * @param userInfo 用户信息
     */
    public void onAppServerLogin(int state, String userInfo) {
        log("loginAppServerCallback(12), code:" + state + ",userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", state);
        data.put("userInfo", userInfo);
        sendResult("12", data);
    }

    /**
     * 关闭推荐墙页面回调
     * <br>
     *
     * @param adsCode 推荐墙标识
     */
    public void onOfferWallAdsClosed(String adsCode) {
        log("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("adsCode", adsCode);
        sendResult("97", data);
    }

    /**
     * Event 110 uses the key "state", as does onInitWatchConnect (107), whereas the watch send and
     * cancel results use "code".
     */
    public void onWatchConnectState(int result) {
        log("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("state", result);
        sendResult("110", data);
    }

    /**
     * Event 109: the path of a file received from the watch, under "filePath".
     */
    public void onWatchFileReceived(String filePath) {
        log("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("filePath", filePath);
        sendResult("109", data);
    }

    /**
     * Event 86: width and height, boxed as Integers.
     */
    public void onScreenSizeChanged(int screenWidth, int screenHeight) {
        log("notifyScreenSizeChanged(86)");
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("width", screenWidth);
        data.put("height", screenHeight);
        sendResult("86", data);
    }

    /**
     * Event 126: closeBtnShow is an int sent under "showCloseBtn". The capacity of 2 is only a
     * sizing hint; the map grows to hold both entries.
     */
    public void onUpgradeState(int state, int closeBtnShow) {
        log("upgradeStateCallback(126), state:" + state + " showCloseBtn:" + closeBtnShow);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("state", state);
        data.put("showCloseBtn", closeBtnShow);
        sendResult("126", data);
    }

    /**
     * Prefixes each message with the app type that the latest getInstance call read, so log lines
     * show which mode was active.
     */
    protected void log(String msg) {
        Logger.log(TAG, appType + " " + msg);
    }

    /**
     * Event 38: code and user info string from the game service.
     */
    public void onGameServiceUserInfo(int code, String userInfo) {
        log("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("userInfo", userInfo);
        sendResult("38", data);
    }

    /**
     * Event 1: state is sent under "type", not "code".
     */
    public void onServerLoginResult(int state, String serverCode) {
        log("serverLoginResultCallBack(1)---type:" + state + " serverCode:" + serverCode);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("type", state);
        data.put("serverCode", serverCode);
        sendResult("1", data);
    }

    /**
     * Event 67 without an "actionTime" key. onVideoPlayResultWithTime also sends 67 with that key,
     * so receivers must allow it to be absent.
     */
    public void onVideoPlayResult(int videoFlag, int result) {
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("videoFlag", videoFlag);
        data.put("result", result);
        sendResult("67", data);
    }

    /**
     * 广告点击事件回调
     * <br>
     *
     * @param adzType 点击广告类型
     */
    public void onAdsClick2(int adzType) {
        log("onAdsClick(71)---adzType: " + adzType);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("adzType", adzType);
        sendResult("71", data);
    }

    /**
     * Event 65 sends an empty map, not null, unlike the foreground, background, back-key and
     * log-upload events.
     */
    public void onInterstitialClosed() {
        log("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        HashMap<String, Object> data = new HashMap<>(2);
        sendResult("65", data);
    }

    /**
     * Event 39: type and result ints from the gallery or camera flow.
     */
    public void onGalleryResult(int type, int result) {
        log("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("type", type);
        data.put("result", result);
        sendResult("39", data);
    }

    /**
     * 游戏登入回调
     * <br>
     *
     * @param state 状态
     * @param userInfo 用户信息
     */
    public void onGameLogin(int state, String userInfo) {
        log("loginCallback(11) 游戏登入回调, code:" + state + ",userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>(4);
        // 非U3D游戏将-1作为0回传
        if (!AppType.U3D_GAME_APP.equals(appType) && state == -1) {
            state = 0;
        }
        data.put("code", state);
        data.put("userInfo", userInfo);
        sendResult("11", data);
    }

    /**
     * Event 49: upload code, message and archive key.
     */
    public void onCloudArchiveUploaded(int code, String msg, String key) {
        log("uploadCloudArchiveCallback(49)");
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        data.put("key", key);
        sendResult("49", data);
    }

    /**
     * Event 27: failed orders as a list, sent unchanged through sendListResult.
     */
    public void onFailedOrdersByPlat(List<Map<String, String>> failedOrders) {
        log("getFailedOrdersByPlatCallback(27)");
        sendListResult("27", failedOrders);
    }

    /**
     * Event 36: the user's rank query result, as code plus a result string.
     */
    public void onRankUserList(int code, String result) {
        log("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("result", result);
        sendResult("36", data);
    }

    /**
     * Event 119: the permission outcome as a boolean under "result".
     */
    public void onRecordAudioPermission(boolean result) {
        log("requestRecordAudioPermissionCallback(119), success:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("119", data);
    }

    /**
     * Event 96: the request type is echoed back so the receiver can match the reply to its
     * request.
     */
    public void onGdprInAppShown(int requestType, int code, String msg) {
        log("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("requestType", requestType);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("96", data);
    }

    /**
     * Event 90: the data argument is sent under "info" and key under "mark"; only the mark is
     * logged.
     */
    public void onUnzipPathToPath(int code, String data, String key) {
        log("unZipPathToPathCallback(90), mark: " + key);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("info", data);
        map.put("mark", key);
        sendResult("90", map);
    }

    /**
     * Event 31: gift products as a list through sendListResult.
     */
    public void onGivenGiftQuery(List<Map<String, String>> giftProducts) {
        log("getQryGivenGiftCallback(31)");
        sendListResult("31", giftProducts);
    }

    /**
     * Event 58: the code here is a String, unlike the int codes used by most other events.
     */
    public void onRedeemOffCode(String code, String msg) {
        log("redeemOffCodeCallback(58)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("58", data);
    }

    /**
     * Event 14 carries code, key and info; onLoginUserDataWithId writes the same log name but
     * sends event 52 with an extra "userId".
     */
    public void onLoginUserData(int code, String key, String value) {
        log("loginGetUserDataCallback(14), code:" + code + ",key:" + key + ",info:" + value);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("key", key);
        data.put("info", value);
        sendResult("14", data);
    }

    /**
     * Event 60: the check result string under "result".
     */
    public void onThirdSensitiveInfoChecked(String result) {
        log("checkThirdSensitiveInfoCallback(60)---result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("60", data);
    }

    /**
     * 初始化手表连接回调
     * <br>
     *
     * @param result 初始化结果
     */
    public void onInitWatchConnect(int result) {
        log("initWatchConnect(107)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("state", result);
        sendResult("107", data);
    }

    /**
     * Event 88 passes a null map, so the sendResult implementation has to accept null.
     */
    public void onAppEnterBackground2() {
        log("onAppEnterBackground(88)");
        sendResult("88", null);
    }

    /**
     * Event 40: the copy result is sent under "status", not "result".
     */
    public void onCopyToDcim(int result) {
        log("copy2SystemDCIMCallback(40)---status:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("status", result);
        sendResult("40", data);
    }

    /**
     * 发送消息到手表结果回调
     * <br>
     *
     * @param result 发送消息结果
     */
    public void onSendMessageToWatchResult(int result) {
        log("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("code", result);
        sendResult("111", data);
    }

    /**
     * Event 54: confirm step of the exchange code; String code and message.
     */
    public void onExchangeCodeConfirm(String code, String msg) {
        log("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("54", data);
    }

    /**
     * Event 53: verify step, with the same payload shape as event 54.
     */
    public void onExchangeCodeVerify(String code, String msg) {
        log("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("53", data);
    }

    /**
     * Event 43: the image path from the gallery or camera, under "path".
     */
    public void onGalleryPath(String path) {
        log("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("path", path);
        sendResult("43", data);
    }

    /**
     * 外部购买成功回调
     * <br>
     *
     * @param orderID 游戏订单号
     * @param message 消息
     */
    public void onExternalPurchaseSuccess(String orderID, String message) {
        log("onExternalPurchaseSuccessCallBack(117)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("orderID", orderID);
        data.put("errorMsg", message);
        sendResult("117", data);
    }

    /**
     * Event 63: seven location fields; latitude and longitude are boxed as Doubles. The capacity
     * of 16 holds all seven without resizing.
     */
    public void onLocation(int code, String country, String state, String city, String subLocality, double lat, double lng) {
        log("locationCallback(63), code:" + code + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
        HashMap<String, Object> data = new HashMap<>(16);
        data.put("code", code);
        data.put("country", country);
        data.put("state", state);
        data.put("city", city);
        data.put("subLocality", subLocality);
        data.put("lat", lat);
        data.put("lng", lng);
        sendResult("63", data);
    }

    /**
     * Event 66: the button state is sent under "status".
     */
    public void onRewardVideoButtonState(int state) {
        log("设置激励视频按钮状态(66), status:" + state);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("status", state);
        sendResult("66", data);
    }

    /**
     * Event 91: whether the location is in the EEA, as a boolean under "result".
     */
    public void onLocationInEeaChecked(boolean inEea) {
        log("isRequestLocationInEeaOrUnknownCallback(91)，result：" + inEea);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", inEea);
        sendResult("91", data);
    }

    /**
     * Event 29: the keys "pProductID" and "iStatue" are the exact strings the receiver reads, so
     * they stay as spelled.
     */
    public void onSubscriptionResult(String productId, int status, String expiresDate) {
        log("getSubscriptionResultCallBack(29), pProductID:" + productId + ",iStatue:" + status + ",expiresDate:" + expiresDate);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("pProductID", productId);
        data.put("iStatue", status);
        data.put("expiresDate", expiresDate);
        sendResult("29", data);
    }

    /**
     * Event 37: rank list query result.
     */
    public void onRankList(int code, String result) {
        log("ranklistQueryRankListCallback(37), code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("result", result);
        sendResult("37", data);
    }

    /**
     * 发送文件进度回调
     * <br>
     *
     * @param progress 进度
     */
    public void onSendFileToWatchProgress(long progress) {
        log("querySendFileToWatchProgress(113)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("progress", progress);
        sendResult("113", data);
    }

    /**
     * Event 92: the feedback tag is echoed under "tag".
     */
    public void onFeedbackOver(String tag) {
        log("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("tag", tag);
        sendResult("92", data);
    }

    /**
     * Event 67 with an "actionTime" key; onVideoPlayActionTime reaches this method with result 0.
     */
    public void onVideoPlayResultWithTime(int videoFlag, int result, long actionTime) {
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("videoFlag", videoFlag);
        data.put("result", result);
        data.put("actionTime", actionTime);
        sendResult("67", data);
    }

    /**
     * Event 62: code and message strings from the IP lookup.
     */
    public void onLocationByIp(String code, String msg) {
        log("locationByIpCallback(62)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("62", data);
    }

    /**
     * Event 112: the file send result goes under "code".
     */
    public void onSendFileToWatchResult(int result) {
        log("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("code", result);
        sendResult("112", data);
    }

    /**
     * Event 102 with a null map; the back-key signal carries no data.
     */
    public void onBackKeyBoard() {
        log("backKeyBoard(102)");
        sendResult("102", null);
    }

    /**
     * Event 52: an eight-slot map holds the four entries without resizing.
     */
    public void onLoginUserDataWithId(int code, String userId, String key, String info) {
        log("loginGetUserDataCallback(52), code:" + code + ",userId:" + userId + ",key:" + key + ",info:" + info);
        HashMap<String, Object> data = new HashMap<>(8);
        data.put("code", code);
        data.put("userId", userId);
        data.put("key", key);
        data.put("info", info);
        sendResult("52", data);
    }

    /**
     * Event 87 with a null map, the counterpart of event 88.
     */
    public void onAppEnterForeground2() {
        log("onAppEnterForeground(87)");
        sendResult("87", null);
    }

    /**
     * Event 68: gameParam appears only in the log line; the payload carries just adzCode and
     * revenue.
     */
    public void onAdValue(String adzCode, double revenue, HashMap<String, Object> gameParam) {
        log("adValueCallBack(68), adzCode:" + adzCode + " revenue:" + revenue + " gameParam:" + gameParam);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("adzCode", adzCode);
        data.put("revenue", revenue);
        sendResult("68", data);
    }

    /**
     * Event 114: the cancel result goes under "code".
     */
    public void onCancelFileToWatchResult(int result) {
        log("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("code", result);
        sendResult("114", data);
    }

    /**
     * Event 28: fix orders as a list through sendListResult.
     */
    public void onFixOrdersByPlat(List<Map<String, String>> fixProducts) {
        log("getFixOrdersByPlatCallback(28)");
        sendListResult("28", fixProducts);
    }

    /**
     * Event 51: the "keys" entry is one string holding whatever keys the caller passed.
     */
    public void onCloudArchiveDeleted(int code, String msg, String keys) {
        log("deleteCloudArchiveCallback(51)");
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        data.put("keys", keys);
        sendResult("51", data);
    }

    /**
     * Event 42: the QR code image path, under "path".
     */
    public void onQrCodeResult(String path) {
        log("获取二维码的回调(42), path:" + path);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("path", path);
        sendResult("42", data);
    }

    /**
     * Event 93 with a null map.
     */
    public void onGameLogUploadSuccess() {
        log("gameLogUploadSusCallback(93)");
        sendResult("93", null);
    }

    /**
     * Event 22: the certification check result.
     */
    public void onCertificationChecked(int result) {
        log("checkCertificationedCallback(22)---result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("22", data);
    }

    /**
     * Event 76: download progress as two Longs; the receiver can compute a fraction, e.g. 25 of
     * 100 gives 0.25.
     */
    public void onGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize) {
        log("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("moduleName", moduleName);
        data.put("totalSize", totalSize);
        data.put("downloadSize", downloadSize);
        sendResult("76", data);
    }

    /**
     * Event 78: the failed module and its error code; the map uses the default capacity.
     */
    public void onGoogleAssetFail(String moduleName, int errorCode) {
        log("downloadGoogleAssetFailCallBack(78)");
        HashMap<String, Object> data = new HashMap<>();
        data.put("moduleName", moduleName);
        data.put("errorCode", errorCode);
        sendResult("78", data);
    }

    /**
     * Event 16: same keys as event 15 (code, status, result).
     */
    public void onCancelAccount(int code, int status, String result) {
        log("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        sendResult("16", map);
    }

    /**
     * Event 50: the cloud archive key and value are sent under "key" and "value".
     */
    public void onCloudArchivePulled(int code, String msg, String cloudArchiveKey, String cloudArchiveValue) {
        log("pullCloudArchiveCallback(50)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", cloudArchiveKey);
        map.put("value", cloudArchiveValue);
        sendResult("50", map);
    }

    /**
     * Event 118: the sign-in code and message, under "code" and "message".
     */
    public void onGameServiceSignIn(int code, String message) {
        log("gameServiceSignInCallback(118)---code:" + code + "---message:" + message);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        sendResult("118", map);
    }

    /**
     * Event 55: all redeem info, as a String code and message.
     */
    public void onRedeemAllInfo(String code, String msg) {
        log("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("55", data);
    }

    /**
     * Event 57: redeem code verification.
     */
    public void onRedeemVerifyCode(String code, String msg) {
        log("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("57", data);
    }

    /**
     * Event 83: the load state int under "code".
     */
    public void onOnlineParamLoadState(int result) {
        log("onlineParamLoadStateCallBack(83)，code：" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("code", result);
        sendResult("83", data);
    }

    /**
     * Event 35: result of adding rank data.
     */
    public void onRankAddData(int code, String result) {
        log("ranklistAddRankDataCallback(35), code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("result", result);
        sendResult("35", data);
    }

    /**
     * Event 21: the certification result, kept apart from the check result sent as event 22.
     */
    public void onCertification(int result) {
        log("certificationCallback(21)---result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("21", data);
    }

    /**
     * Event 33: six keys whose spellings, including "ordrID" and "ordrStatus", are what the
     * receiver matches; orderDate is sent as a Long under "finishDate".
     */
    public void onPlatPayResult(String orderNum, String orderStatus, String errorMsg, String platOrderNum, long orderDate, String receipt) {
        log("trackPlatPayResultToServer(33)---ordrID:" + orderNum + ",orderStatus:" + orderStatus + ",resMsg:" + errorMsg
                + ",platOrderID:" + platOrderNum + ",finishDate:" + orderDate + ",receipt:" + receipt);
        HashMap<String, Object> data = new HashMap<>(8);
        data.put("ordrID", orderNum);
        data.put("ordrStatus", orderStatus);
        data.put("resMsg", errorMsg);
        data.put("platOrderID", platOrderNum);
        data.put("finishDate", orderDate);
        data.put("receipt", receipt);
        sendResult("33", data);
    }

    /**
     * 请求此次游戏广告的结果
     * <br>
     *
     * @param result 结果状态
     */
    public void onGameOverBigAdsResult(int result) {
        log("requestGameOverBigAdsCallback(70),result:" + result);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("result", result);
        sendResult("70", data);
    }

    /**
     * Event 56: getting a redeem code.
     */
    public void onRedeemCode(String code, String msg) {
        log("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("msg", msg);
        sendResult("56", data);
    }

    /**
     * Event 69: eCPM is sent as a Double next to the ad type.
     */
    public void onAdEcpm(int adzType, double ecpm) {
        log("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + ecpm);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("adzType", adzType);
        data.put("ecpm", ecpm);
        sendResult("69", data);
    }

    /**
     * Event 64: "actionTime" is stamped with the wall-clock millis at the moment of this call, not
     * a time passed in by the caller.
     */
    public void onInterstitialResult(int result) {
        log("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("result", result);
        data.put("actionTime", System.currentTimeMillis());
        sendResult("64", data);
    }

    /**
     * Event 34: the rank query result.
     */
    public void onRankQuery(int code, String result) {
        log("ranklistQueryRankCallback(34), code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", code);
        data.put("result", result);
        sendResult("34", data);
    }

    /**
     * Event 26: restored products through sendListResult.
     */
    public void onRestoreStatic(List<Map<String, String>> restoreProducts) {
        log("startRestoreStaticCallback(26)");
        sendListResult("26", restoreProducts);
    }

    /**
     * Event 106: "code" is always 1 here, and the key argument goes under "value".
     */
    public void onUattResult(String key) {
        log("uattCallBack(106)");
        HashMap<String, Object> data = new HashMap<>(4);
        data.put("code", 1);
        data.put("value", key);
        sendResult("106", data);
    }

    /**
     * Event 84: the share platform type, under "platType".
     */
    public void onAfterShareApp(int type) {
        log("afterShareApp(84)，platType：" + type);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("platType", type);
        sendResult("84", data);
    }

    /**
     * Event 17: the user info string.
     */
    public void onLoginUserInfo(String userInfo) {
        log("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("userInfo", userInfo);
        sendResult("17", data);
    }

    /**
     * 游戏广告配置回调
     *
     * @param gameAdsConfig setGameAdsConfig 结果
     */
    public void onGameAdsConfig(HashMap<String, Object> gameAdsConfig) {
        log(" setGameAdsConfig(72) gameAdsConfig " + gameAdsConfig);
        sendResult("72", gameAdsConfig);
    }

    /**
     * Event 44: the permission outcome as a boolean.
     */
    public void onGalleryPermission(boolean permission) {
        log("图片相册和拍照获取成功的回调(44), permission:" + permission);
        HashMap<String, Object> data = new HashMap<>(2);
        data.put("permission", permission);
        sendResult("44", data);
    }

    public abstract void setPlayState(int state);

    public abstract int getPlayState();

    public abstract void setSdkMessage(String message);

    public abstract int checkSdkResult(int code, String data);

    public abstract boolean isSdkReady();

    public abstract void onSdkNotice(String missions, String data);

    /**
     * The single sink for every map-based event. It receives null (87, 88, 93, 102), an empty map
     * (65) or the caller's own map (72) as well as the maps built here.
     */
    protected abstract void sendResult(String eventCode, HashMap<String, Object> map);

    /**
     * Sink for the list-based events 26, 27, 28, 30 and 31, which receive the caller's list as-is.
     */
    protected abstract void sendListResult(String eventCode, List<Map<String, String>> list);

    public abstract void refreshSdk();

    public abstract void handleSdkEvent(String permissionDeniedView, int missions, String data);

    public abstract int getSdkCode(int code);

    public abstract int getSdkStatus();

}
