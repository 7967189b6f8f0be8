/*
 * Builds a OneKeyLoginView from the shared OneKeyLoginModel, filled with a masked number and the
 * view config, and checks the number, operator and button texts it shows. The next button must
 * refuse with a toast until the law checkbox is ticked, and only then call onGetToken. The
 * other-way text calls onGoBack. The calls list proves both the order and the count of listener
 * calls.
 */
package com.didi.unifylogin.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.thirdpartylogin.base.onekey.OneKeyLoginModel;
import com.didi.thirdpartylogin.base.onekey.OneKeyLoginViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginViewTest {

    @Test
    public void showsNumberAndOperatorAsksForTheTokenOnlyWithTheLawAndGoesBackTheOtherWay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the unified-login SDK does when the carrier offers a number
        OneKeyLoginModel model = OneKeyLoginModel.getInstance();
        model.setMaskPhoneNumber("138****8000");
        model.setOneKeyViewConfig(OneKeyConfigUtil.getOneKeyViewConfig(activity));
        // An anonymous subclass with no overrides is enough to construct the view.
        OneKeyLoginView view = new OneKeyLoginView(activity, new AbsThirdPartyLoginBase() {
        });
        model.setOneKeyLoginViewBase(view);
        view.setActivity(activity);
        view.setPhone(model.getsMaskPhoneNumber());
        // Operator code CUCC becomes the 中国联通 attribution text checked below.
        view.setOperator("CUCC");
        List<String> calls = new ArrayList<>();
        view.setLoginViewListener(new OneKeyLoginViewBase.ILoginViewListener() {
            @Override
            public void onGetToken() {
                calls.add("token");
                // the carrier one-key stand-in has no token to give: the SDK reports it on the view
                view.showError();
            }

            @Override
            public void onGoBack() {
                calls.add("back");
            }
        });
        activity.setContentView(view);
        assertEquals("一键登录", model.getOneKeyViewConfig().getLoginText());

        assertEquals("138****8000", ((TextView) view.findViewById(com.didi.sdk.address.R.id.tv_phone)).getText().toString());
        assertEquals("认证服务由中国联通提供", ((TextView) view.findViewById(R.id.tv_operator)).getText().toString());
        assertEquals(activity.getString(R.string.login_unify_cmcc_next_step), ((TextView) view.findViewById(R.id.btn_next)).getText());
        assertEquals(activity.getString(R.string.login_unify_third_hint), ((TextView) view.findViewById(R.id.tv_other_way)).getText());

        view.findViewById(R.id.btn_next).performClick();
        // With the checkbox unticked, the click only shows the need-agree toast and the listener
        // is not called.
        assertEquals(activity.getString(R.string.login_unify_onekey_need_agree_law), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        // Clicking the row around the checkbox ticks it.
        view.findViewById(R.id.ll_cb_law).performClick();
        assertTrue(((CheckBox) view.findViewById(com.didi.sdk.address.R.id.cb_law)).isChecked());
        view.findViewById(R.id.btn_next).performClick();
        // Idled so work posted from the click and from showError has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("token"), calls);
        // This error toast comes from view.showError, called inside onGetToken.
        assertEquals(activity.getString(R.string.login_unify_cmcc_get_token_error), ShadowToast.getTextOfLatestToast());

        // The other-way text goes back with no law check, so calls now holds token, then back.
        view.findViewById(R.id.tv_other_way).performClick();
        assertEquals(List.of("token", "back"), calls);
    }
}
