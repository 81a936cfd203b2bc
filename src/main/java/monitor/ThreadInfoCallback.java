package monitor;

import java.util.HashMap;

/**
 * Receives what the task scheduler reports about its threads and its log lines.
 */
public interface ThreadInfoCallback {

    void onThreadInfo(HashMap<String, Object> params);

    void onLog(String tag, String msg);
}
