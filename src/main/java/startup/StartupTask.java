package startup;

import com.common.common.UserAppHelper;
import com.common.common.utils.AppConfigStore;

/**
 * Start-up tasks of the main process. Each is registered with UserAppHelper before it runs and
 * marked done when it has finished.
 */
public class StartupTask {
    private static final String RESTORE_APP_INFO = "restore_app_info";

    public static void start() {
        UserAppHelper helper = UserAppHelper.getInstance();
        helper.loadTaskState(RESTORE_APP_INFO, true);
        AppConfigStore.getInstance().load(UserAppHelper.getApplication());
        helper.restoreAppInfo();
        helper.markTaskDone(RESTORE_APP_INFO, true);
    }
}
