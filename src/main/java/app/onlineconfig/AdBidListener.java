package app.onlineconfig;

import java.util.Map;

/**
 * Hears every new set of online parameters on behalf of ad bidding. The mediation framework that
 * would bid with them is not part of this build, so the update is logged.
 */
class AdBidListener {

    static void onParamsUpdated(Map<String, String> params) {
        OcLog.log("online params updated for ad bidding, count = " + params.size());
    }
}
