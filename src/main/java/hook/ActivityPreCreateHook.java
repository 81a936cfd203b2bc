package hook;

import android.app.Activity;
import android.os.Bundle;

import com.common.common.UserAppHelper;

/**
 * Runs before an activity's onCreate: the app records which activity is being opened.
 */
public class ActivityPreCreateHook {

    public static void onPreCreated(Activity activity, Bundle savedInstanceState) {
        UserAppHelper.getInstance().recordCurrentActivity(activity);
    }
}
