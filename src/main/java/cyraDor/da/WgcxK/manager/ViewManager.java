/*
 * Opens account views on the main activity, gated by a login-enabled flag. openViewWithListener
 * checks the flag, then calls getViewOfType. That calls findOrCreateView, which finishes any view
 * already attached under the same tag and builds a new one through ViewHelper. The listener is
 * then attached and the view is shown with the given content. The flag starts from
 * ViewHelper.isEnabled(); refreshEnabled re-reads it and setLoginEnabled overrides it.
 * showViewByTag separately makes an existing, unclosed view visible on the UI thread.
 */
package cyraDor.da.WgcxK.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.common.account.view.EmptyView;
import com.common.common.UserAppHelper;

import app.game.account.helper.ViewHelper;
import app.game.account.listener.OpenListener;
import app.game.account.proxy.ViewCaster;
import app.game.account.view.BaseView;
import app.game.account.view.ListenableView;
import app.game.account.view.ModalView;

public class ViewManager extends ManagerBase {
    private boolean loginEnabled = ViewHelper.isEnabled();
    /**
     * Yields null when there is no main activity or it is finishing, and every caller stops on
     * null.
     */
    private Activity getMainActivity() {
        Activity act = (Activity) UserAppHelper.getInstance().getMainAct();
        if(act != null && !act.isFinishing()) {
            return act;
        }
        return null;
    }
    public void refreshEnabled(){
        loginEnabled = ViewHelper.isEnabled();
    }
    public BaseView openViewWithListener(String loginType, String content, OpenListener listener){
        // When disabled, no view is built, the listener gets onNoUiMiss and the caller gets null.
        if(!loginEnabled){
            if(listener != null) {
                // 无法打开
                listener.onNoUiMiss();
            }
            return null;
        }
        BaseView view = getViewOfType(loginType);
        if(listener != null) {
            if(view instanceof ListenableView) {
                ((ListenableView) view).setListener(listener);
            }
        }
        // The view is null when no live main activity exists, so nothing is shown and null is
        // returned.
        if(view != null){
            view.show(content);
        }
        return view;
    }
    public BaseView openView(String loginType,String content){
        return openViewWithListener(loginType,content,null);
    }
    public BaseView findOrCreateView(final String loginType){
        final Activity activity = getMainActivity();
        if(activity == null)
            return null;
        View decorViews = activity.getWindow().getDecorView();
        // Null or empty types are looked up under "empty_login_tag", but createView still receives
        // the original loginType.
        String viewTag = TextUtils.isEmpty(loginType)?"empty_login_tag":loginType;
        View oldView = decorViews.findViewWithTag(viewTag);
        if(oldView instanceof BaseView){
            BaseView oldLogin = (BaseView) oldView;
            // An earlier view under the same tag is finished before its replacement is built,
            // rather than being reused.
            oldLogin.finish();
        }
        BaseView resultView = ViewHelper.createView(activity,loginType);
        if(resultView == null) {
            resultView = new EmptyView(activity);
        }
        return resultView;
    }
    public BaseView getViewOfType(final String loginType){
        BaseView result = findOrCreateView(loginType);
        // ListenableView is checked first, so the cast uses the first of the two interfaces the
        // view implements.
        if(result instanceof ListenableView){
            return ViewCaster.cast((ListenableView)(result),ListenableView.class);
        }else if(result instanceof ModalView){
            return ViewCaster.cast((ModalView)(result),ModalView.class);
        }else {
            return ViewCaster.cast(result,BaseView.class);
        }
    }
    public void setLoginEnabled(boolean loginEnable){
        this.loginEnabled = loginEnable;
    }

    public BaseView openViewByTag(String tag){
        return openView(tag,"");
    }
    public void showViewByTag(final String tag){
        final Activity activity = getMainActivity();
        if(activity == null)
            return;
        // The lookup and the visibility change touch the view tree, so they run on the UI thread.
        // A missing or closed view is left as it is.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorViews = activity.getWindow().getDecorView();
                View view = decorViews.findViewWithTag(tag);
                if(view instanceof BaseView) {
                    BaseView resultView = (BaseView) view;
                    if(!resultView.isClosed()){
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    public boolean isLoginEnabled(){
        return loginEnabled;
    }
}
