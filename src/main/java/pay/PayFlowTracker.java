/*
 * Times the stages of a payment flow and reports each duration and outcome through
 * PayStatisticUtil. A start method stamps the time for a stage name and may remember an id. The
 * matching report method checks that id, builds result fields and calls recordPerformance, which
 * turns the stamp into a duration, sends it and drops the stamp. All state is static and shared
 * across the process.
 */
package pay;

import android.text.TextUtils;

import codec.StringDecoder;

import com.common.common.InstallInfo;
import com.common.common.utils.CommonStringUtil;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayFlowTracker {
    /**
     * Stage names serve both as startTimes keys and as the event's action value.
     */
    public static String payResultEvent = "pay_result";
    private static String performanceConfigKey = "enable_pay_performance";
    public static String afterPayEvent = "after_pay";
    public static String orderVerifyEvent = "order_verify";
    public static String sendPropertyEvent = "send_property";
    public static String allSceneEvent = "all_scene";
    public static String createOrderEvent = "create_order";
    public static String callPaySdkApiEvent = "call_pay_sdk_api";
    public static String createOrderPreEvent = "create_order_pre";
    public static String beforePayEvent = "before_pay";
    /**
     * Start stamps in milliseconds keyed by stage name; starting a stage again overwrites its
     * stamp.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    /**
     * Read once at class load and compared with 1, the fallback passed to the parser; later config
     * changes are not seen.
     */
    private static boolean performanceEnabled = CommonStringUtil.parseIntOrDefault(InstallInfo.getOnlineConfigParams(performanceConfigKey), 1) == 1;
    /**
     * Ids set by the start methods (create-order's by a successful reportCreateOrder) and checked
     * by the matching report; each report resets its id to empty, so a repeat report for the same
     * id sends nothing.
     */
    private static String pendingCreateOrderId = "";
    private static String pendingPayResultId = "";
    private static String pendingOrderVerifyId = "";
    private static String pendingSendPropertyId = "";
    private static String pendingAfterPayId = "";

    /**
     * No id gate; success stores the order id that reportAllScene must match.
     */
    public static void reportCreateOrder(boolean success, String orderId) {
        Map<String, Object> map = new HashMap<>();
        if (success) {
            map.put("result", "success");
            map.put(StringDecoder.decode(new byte[0], new byte[0]), orderId);
            pendingCreateOrderId = orderId;
        } else {
            map.put("result", "failed");
        }
        recordPerformance(createOrderEvent, map);
    }

    public static void reportAfterPay(boolean success, String id) {
        // A null or non-matching id is ignored entirely: no event, pending id kept, timer left
        // running.
        if (id != null && TextUtils.equals(id, pendingAfterPayId)) {
            Map<String, Object> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
            }
            map.put(StringDecoder.decode(new byte[0], new byte[0]), id);
            recordPerformance(afterPayEvent, map);
            pendingAfterPayId = "";
        }
    }

    public static void reportPayResult(boolean success, String id) {
        if (id != null && TextUtils.equals(id, pendingPayResultId)) {
            Map<String, Object> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
            }
            map.put(StringDecoder.decode(new byte[0], new byte[0]), id);
            recordPerformance(payResultEvent, map);
            pendingPayResultId = "";
        }
    }

    public static void reportCreateOrderPre() {
        recordPerformance(createOrderPreEvent, new HashMap<>());
    }

    public static void reportOrderVerify(boolean success, String id) {
        if (id != null && TextUtils.equals(id, pendingOrderVerifyId)) {
            Map<String, Object> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
            }
            map.put(StringDecoder.decode(new byte[0], new byte[0]), id);
            recordPerformance(orderVerifyEvent, map);
            pendingOrderVerifyId = "";
        }
    }

    /**
     * Does nothing when timing is off or the stage was never started. Example: stamp at 1000 ms
     * and report at 1350 ms gives _duration_ms 350 plus the caller's fields.
     */
    private static void recordPerformance(String eventName, Map<String, Object> params) {
        if (performanceEnabled && startTimes.containsKey(eventName)) {
            long startTime = startTimes.get(eventName);
            long duration = System.currentTimeMillis() - startTime;
            // A zero or negative duration is dropped, yet the stamp is still removed below.
            if (duration > 0) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("action", eventName);
                event.put("_duration_ms", duration);
                event.putAll(params);
                PayStatisticUtil.payPerformanceEvent(event);
            }
            startTimes.remove(eventName);
        }
    }

    /**
     * Before any successful create order the saved id is empty, so an empty orderId still matches
     * and early failures get reported.
     */
    public static void reportAllScene(boolean success, String orderId, String failScene) {
        if (TextUtils.equals(orderId, pendingCreateOrderId)) {
            Map<String, Object> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
                map.put("fail_scene", failScene);
            }
            // The id field is left out for an empty or null id.
            if (!TextUtils.isEmpty(orderId)) {
                map.put(StringDecoder.decode(new byte[0], new byte[0]), orderId);
            }
            recordPerformance(allSceneEvent, map);
            pendingCreateOrderId = "";
        }
    }

    /**
     * Calling again before the report replaces both the expected id and the stamp.
     */
    public static void startOrderVerify(String orderVerifyId) {
        pendingOrderVerifyId = orderVerifyId;
        startTimer(orderVerifyEvent);
    }

    public static void startCallPaySdkApi() {
        startTimer(callPaySdkApiEvent);
    }

    public static void startSendProperty(String sendPropertyId) {
        pendingSendPropertyId = sendPropertyId;
        startTimer(sendPropertyEvent);
    }

    /**
     * Starts three timers together, closed by reportAllScene, reportBeforePay and
     * reportCreateOrderPre.
     */
    public static void startPayFlow() {
        startTimer(allSceneEvent);
        startTimer(beforePayEvent);
        startTimer(createOrderPreEvent);
    }

    public static void reportSendProperty(boolean success, String id) {
        if (id != null && TextUtils.equals(id, pendingSendPropertyId)) {
            Map<String, Object> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
            }
            map.put(StringDecoder.decode(new byte[0], new byte[0]), id);
            recordPerformance(sendPropertyEvent, map);
            pendingSendPropertyId = "";
        }
    }

    /**
     * Not gated by id: every call reaches recordPerformance, but only the first after startPayFlow
     * finds a stamp.
     */
    public static void reportBeforePay(boolean success, String id, String failScene) {
        Map<String, Object> map = new HashMap<>();
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "failed");
            map.put("fail_scene", failScene);
        }
        if (!TextUtils.isEmpty(id)) {
            map.put(StringDecoder.decode(new byte[0], new byte[0]), id);
        }
        recordPerformance(beforePayEvent, map);
    }

    public static void startPayResult(String payResultId) {
        pendingPayResultId = payResultId;
        startTimer(payResultEvent);
    }

    private static void startTimer(String eventName) {
        // With timing off no stamp is stored, so every report only updates pending ids.
        if (performanceEnabled) {
            startTimes.put(eventName, System.currentTimeMillis());
        }
    }

    public static void startAfterPay(String afterPayId) {
        pendingAfterPayId = afterPayId;
        startTimer(afterPayEvent);
    }

    /**
     * Not gated by id; a null id is still put in the map.
     */
    public static void reportCallPaySdkApi(boolean success, String id) {
        Map<String, Object> map = new HashMap<>();
        if (success) {
            map.put("result", "success");
        } else {
            map.put("result", "failed");
        }
        map.put(StringDecoder.decode(new byte[0], new byte[0]), id);
        recordPerformance(callPaySdkApiEvent, map);
    }

    /**
     * startPayFlow does not start this timer, so it must be called on its own before
     * reportCreateOrder.
     */
    public static void startCreateOrder() {
        startTimer(createOrderEvent);
    }
}
