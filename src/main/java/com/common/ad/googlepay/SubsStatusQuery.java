/*
 * Sends a batch of subscription purchase tokens to the pay server and passes the reply, parsed
 * into a response bean, to the caller's callback. A build flag picks one of two request shapes.
 * The v3 shape is a parameter map with app id, package, pay channel, group and a list of
 * token/product pairs. The legacy shape is a request object that carries the items unchanged, plus
 * game, device and install fields. Both paths derive the app id the same way and post to the
 * configured server URL.
 */
package com.common.ad.googlepay;

import android.os.Build;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.AppType;
import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;
import com.common.common.net.NetManager;
import com.common.common.utils.UnionIdUtil;
import com.common.pay.PayConfig;
import com.common.pay.PayLog;
import com.common.pay.PayManagerCom;
import com.google.gson.reflect.TypeToken;

import flags.BuildFlags;
import paynet.PayHttpClient;
import paynet.QueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubsStatusQuery {

    // Picks the v3 or the legacy subscription status endpoint.
    public static void query(List<QuerySubsRequest.QueryItem> items,
                             QueryCallback callback) {
        // Callers get a QuerySubsResponseV3 or a QuerySubsResponse depending on this flag, so
        // their callback must expect the type for the active branch.
        if (BuildFlags.QUERY_V3) {
            queryV3(items, callback);
        } else {
            queryLegacy(items, callback);
        }
    }

    public static void queryV3(List<QuerySubsRequest.QueryItem> items, QueryCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // SDK builds identify themselves with the application's app key, and every other app type
        // sends its version name under the same "aid" key.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            params.put("aid", UnionIdUtil.getAppKey(UserAppHelper.getApplication()));
        } else {
            params.put("aid", UserAppHelper.getAppVersionName());
        }
        params.put("pkg", UserAppHelper.getApplication().getPackageName());
        String payChannel = PayManagerCom.getInstance().getPayChannel("");
        params.put("payChnl",payChannel);
        params.put("group", NetManager.getInstance().getGroup());
        List<Map<String,String>> subscribeList = new ArrayList<>();
        // Each item becomes a two-entry map keyed purchaseToken and prodId, and an empty item list
        // sends an empty subscribeList. A capacity of 4 holds two entries without resizing, since
        // the resize threshold is 3.
        for (QuerySubsRequest.QueryItem item : items) {
            Map<String,String> subscribeInfo = new HashMap<>(4);
            subscribeInfo.put("purchaseToken", item.getPurchaseToken());
            subscribeInfo.put("prodId", item.getSubscriptionId());
            subscribeList.add(subscribeInfo);
        }
        params.put("subscribeList", subscribeList);

        PayLog.log("PayModule-PayManagerCom", "querySubsStatus params : " + params);
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the reply can be
        // parsed into QuerySubsResponseV3.
        PayHttpClient.post(params, PayConfig.getServerUrl(),
                "/PayServer/api/v3/order/querySubscriptions", new TypeToken<QuerySubsResponseV3>() {
                }.getType(), callback);
    }

    public static void queryLegacy(List<QuerySubsRequest.QueryItem> items,
                                   QueryCallback callback) {
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(UserAppHelper.getApplication().getPackageName());
        // The legacy request keeps the items as they are, so their own fields decide the request
        // body.
        request.setSpList(items);
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            request.setAppId(
                    UnionIdUtil.getAppKey(UserAppHelper.getApplication()));
        } else {
            request.setAppId(UserAppHelper.getAppVersionName());
        }
        request.setGameId(PayConfig.getGameId());
        request.setAppVer(UserAppHelper.getDeviceUuid(UserAppHelper.getApplication()));
        request.setChnl(UserAppHelper.getAppToken());
        request.setModel(UserAppHelper.getOsVersion());
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceId(
                UserAppHelper.getDeviceStatus(false));
        request.setInstVer(
                InstallInfo.getInstallVersion(UserAppHelper.getApplication()));
        // The legacy endpoint's reply is parsed into QuerySubsResponse.
        PayHttpClient.post(request, PayConfig.getServerUrl(),
                "/PayServer/publish/querySubStatus.do",
                new TypeToken<QuerySubsResponse>() {
                }.getType(),
                callback);
    }

}
