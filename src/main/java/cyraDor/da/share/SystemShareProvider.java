/*
 * Adapts the ShareProvider route to concrete helpers. init starts the SystemShareHelper singleton,
 * both shareApp overloads pass their arguments unchanged to ShareHelper, and the provider version
 * comes from VersionHelper for this instance.
 */
package cyraDor.da.share;

import app.feedback.util.VersionHelper;

import com.common.game.helper.ShareHelper;
import com.common.route.share.ShareProvider;
import com.common.share.SystemShareHelper;

public class SystemShareProvider implements ShareProvider {
    @Override
    public void init() {
        SystemShareHelper.getInstance().init();
    }
    @Override
    public void shareApp(int shareType, String appId, String chatId, String appName, String[] files, int shareChannel) {
        ShareHelper.shareApp(shareType, appId, chatId, appName, files, shareChannel);
    }
    @Override
    public void shareApp(int shareType, String appId, String chatId, String appName, String[] files) {
        ShareHelper.shareApp(shareType, appId, chatId, appName, files);
    }
    @Override
    public String getProviderVersion() {
        return VersionHelper.getVersion(this);
    }
}
