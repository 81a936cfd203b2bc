/*
 * Static wrapper that reads one online config value by key.
 */
package remoteconfig;

import com.common.common.InstallInfo;

/**
 * 读取在线参数，没有时为 ""。
 */
public class RemoteConfigReader {

    public static String getValue(String key) {
        return InstallInfo.getOnlineConfigParams(key);
    }
}
