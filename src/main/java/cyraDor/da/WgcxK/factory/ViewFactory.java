/*
 * Maps a string tag to a newly built account view, passing the context and the tag to each view's
 * constructor; a tag with no match gets an EmptyView built from the context alone. As the
 * ViewCreator implementation it keeps no state, so every call returns a fresh object.
 */
package cyraDor.da.WgcxK.factory;

import android.content.Context;

import com.common.account.view.BindFailExistAccountView;
import com.common.account.view.CancellationNoticeView;
import com.common.account.view.CancellationOutView;
import com.common.account.view.CancellationSuccessView;
import com.common.account.view.CancellationSureView;
import com.common.account.view.EmptyView;
import com.common.account.view.LoginLoadingView;
import com.common.account.view.MainLoadingView;
import com.common.account.view.UnbindView;

import app.game.account.view.BaseView;
import app.game.account.view.ViewCreator;

public class ViewFactory implements ViewCreator {
    @Override
    public BaseView create(Context context, String tag) {
        // Matching uses exact String equality, so case matters: several cancellation tags start
        // with a capital "Cancellation_" while "cancellation_15_tag" and
        // "cancellation_success_tag" are lowercase, and callers must use the same spelling. A null
        // tag throws NullPointerException here.
        switch (tag) {
            case "loading_login_tag":
                return new LoginLoadingView(context, tag);
            case "loading_main_tag":
                return new MainLoadingView(context, tag);
            case "email_login_tag":
                return new com.common.account.view.EmailLoginView(context, tag);
            case "phone_login_tag":
                return new com.common.account.view.PhoneLoginView(context, tag);
            case "user_security_tag":
                return new com.common.account.view.UserSecurityView(context, tag);
            case "login_offsite_tag":
                return new com.common.account.view.LoginOffSiteView(context, tag);
            case "login_change_email_tag":
                return new com.common.account.view.EmailChangeView(context, tag);
            case "login_change_phone_tag":
                return new com.common.account.view.PhoneChangeView(context, tag);
            case "login_status_tag":
                return new com.common.account.view.LoginStatusView(context, tag);
            case "login_out_tag":
                return new com.common.account.view.LoginOutView(context, tag);
            case "Cancellation_sure_tag":
                // 注销 确定
                return new CancellationSureView(context, tag);
            case "Cancellation_out_tag":
                // 注销 退出
                return new CancellationOutView(context, tag);
            case "login_un_bind":
                return new UnbindView(context, tag);
            case "bind_fail_exist_account":
                return new BindFailExistAccountView(context, tag);
            case "cancellation_15_tag":
                return new com.common.account.view.Cancellation15View(context, tag);
            case "Cancellation_Check_tag":
                return new com.common.account.view.CancellationCheckView(context, tag);
            case "cancellation_success_tag":
                return new CancellationSuccessView(context, tag);
            case "Cancellation_Notice_tag":
                return new CancellationNoticeView(context, tag);
            // Any unrecognized tag, including an empty string, falls through to this branch. It is
            // the only branch that passes no tag, and it still returns a non-null view.
            default:
                return new EmptyView(context);
        }
    }
}
