/*
 * Holds one shared list of event names, read from a configuration value as comma-separated text,
 * and answers whether a given event is on that list.
 */
package app.statistic;

import android.text.TextUtils;

import com.common.common.utils.Logger;
import com.google.gson.JsonElement;

public class EventFilter {
    private static EventFilter INSTANCE = new EventFilter();
    private volatile String[] filterNames;

    private EventFilter() {
    }

    public static EventFilter getInstance() {
        return INSTANCE;
    }

    public void update(JsonElement element) {
        Logger.log("StatisticFilterFromConfig", "eventFilter:" + element);
        if (element == null) {
            filterNames = null;
            return;
        }
        String value = element.getAsString();
        if (!TextUtils.isEmpty(value)) {
            // Entries are kept exactly as split and are not trimmed, so the text "a, b" stores "
            // b" with its leading space.
            filterNames = value.split(",");
        } else {
            filterNames = null;
        }
    }

    public boolean isFiltered(String event) {
        // The volatile field is read once, so a concurrent update cannot swap the array partway
        // through the loop. When no list is set, every event passes.
        String[] names = filterNames;
        if (names == null || names.length == 0) return false;
        for (int i = 0; i < names.length; i++) {
            if (event.equals(names[i]))
                return true;
        }
        return false;
    }
}
