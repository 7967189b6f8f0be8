/*
 * Developer screen, reached through the /devTools route, that shows the current server mode and
 * lets a tester switch among four modes. onCreate reads the mode from EnvSet into
 * mCurrentServerMode. setupView then labels that mode and wires each mode button to switchMode,
 * which updates the field, stores the mode in EnvSet, sets a matching Thanos debug env and offers
 * a logout dialog. Other buttons start test flows for the Thanos env, a sample push message, the
 * push check screen and the hot patch debug screen, and a text view shows build details.
 */
package com.garvilix.delta.workbench.devmode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.didi.drouter.annotation.Router;
import com.didi.thanos.weex.debug.DebugProperties;
import com.didi.thanos.weex.debug.DebugSwitch;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.base.BaseActivity;
import com.garvilix.delta.workbench.base.ContentView;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.push.PushHelper;
import com.garvilix.delta.workbench.push.model.ExternalMsg;
import com.garvilix.delta.workbench.thanos.Link;
import com.garvilix.delta.workbench.util.AlertUtil;
import com.garvilix.delta.workbench.widget.BaseDialog;

@ContentView(R.layout.activity_server_switch)
@Router(path = "/devTools")
public class ServerSwitchActivity extends BaseActivity {
    /**
     * Cached server mode, set in onCreate and overwritten by switchMode, so a second tap on the
     * same mode only shows a toast.
     */
    private int mCurrentServerMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.dev_entrance);
        // This must be read before setupView, because the label switch there depends on this
        // value.
        mCurrentServerMode = EnvSet.getInstance().getServerMode();
        setupView();
    }

    private void setupView() {
        final TextView currentModeText = (TextView) findViewById(R.id.current_mode);
        // server modes: 1 release, 2 sandbox, 3 test, 4 dev
        switch (mCurrentServerMode) {
            case 1:
                currentModeText.setText(String.format(getString(R.string.now_state), getString(R.string.release_mode)));
                break;
            case 2:
                currentModeText.setText(String.format(getString(R.string.now_state), getString(R.string.sandbox_mode)));
                break;
            case 3:
                currentModeText.setText(String.format(getString(R.string.now_state), getString(R.string.test_mode)));
                break;
            case 4:
                currentModeText.setText(String.format(getString(R.string.now_state), getString(R.string.dev_mode)));
                break;
            // Any mode outside 1 to 4 falls through to a fixed placeholder label.
            default:
                currentModeText.setText(String.format(getString(R.string.now_state), "未知"));
                break;
        }

        ((TextView) findViewById(R.id.online_api_content_dc)).setText(getString(R.string.dc_api, "https://gw.workbench.example"));
        // Each button passes its mode number and title to switchMode. The gateway address set on
        // the line above is display text only and is not passed on.
        findViewById(R.id.switch_online_button).setOnClickListener(v -> switchMode(1, getString(R.string.switch_to_release)));

        ((TextView) findViewById(R.id.sandbox_api_content_dc)).setText(getString(R.string.dc_api, "https://gw-pre.workbench.example"));
        findViewById(R.id.switch_sandbox_button).setOnClickListener(v -> switchMode(2, getString(R.string.switch_to_sandbox)));

        ((TextView) findViewById(R.id.test_api_content_dc)).setText(getString(R.string.dc_api, "http://gw-test.intra.workbench.example"));
        findViewById(R.id.switch_test_button).setOnClickListener(v -> switchMode(3, getString(R.string.switch_to_test)));

        ((TextView) findViewById(R.id.dev_api_content_dc)).setText(getString(R.string.dc_api, "http://gw-dev.intra.workbench.example"));
        findViewById(R.id.switch_dev_button).setOnClickListener(v -> switchMode(4, getString(R.string.switch_to_dev)));

        Button btnThanosTest = (Button) findViewById(R.id.btn_thanos_test);
        // The label reads the Thanos env from Link once, when the view is set up.
        btnThanosTest.setText("Thanos Env:" + Link.getThanosEnv());
        DebugSwitch.attachView(btnThanosTest);

        findViewById(R.id.btn_dmc_test).setOnClickListener(v -> dmcTest());

        findViewById(R.id.btn_push_test).setOnClickListener(v -> {
            Intent intent = new Intent();
            // The action is prefixed with this app's package name, and setPackage keeps resolution
            // inside this app.
            intent.setAction(getPackageName() + ".com.didi.sdk.push.ui.check");
            intent.setPackage(getPackageName());
            startActivity(intent);
        });

        findViewById(R.id.btn_hotpatch_test).setOnClickListener(v -> testHotpatch());

        TextView versionInfoTv = (TextView) findViewById(R.id.version_info);
        versionInfoTv.setText(getString(R.string.product_version_info, "2.3.6", Integer.valueOf(24), "2006161829"));
        versionInfoTv.append("\ncom.garvilix.delta.workbench");
        versionInfoTv.append("\n(HEAD detached at 9b957fe) 9b957fe 更新版本号");
    }

    /**
     * Returns early with a toast when the mode is unchanged. Otherwise the new mode is saved and a
     * dialog offers a logout.
     */
    private void switchMode(int targetMode, String text) {
        if (mCurrentServerMode == targetMode) {
            AlertUtil.toastCompleted(this, text);
            return;
        }

        mCurrentServerMode = targetMode;
        // Starts from the stored Thanos env, so a mode that matches no case below writes that same
        // value back.
        int targetEnv = DebugProperties.getEnv(this);
        EnvSet env = EnvSet.getInstance();
        // The mode and the Thanos env are both written before the dialog appears, so pressing
        // confirm only adds the logout.
        env.setServerMode(targetMode);
        // map the server mode to the Thanos debug env
        switch (targetMode) {
            case 1:
                targetEnv = 0;
                break;
            case 2:
                targetEnv = 1;
                break;
            // Test and dev share Thanos env 2, so a switch from 3 to 4 changes only the server
            // mode, while 1 maps to 0 and 2 maps to 1.
            case 3:
            case 4:
                targetEnv = 2;
                break;
        }
        DebugProperties.setEnv(this, targetEnv);

        BaseDialog dialog = new BaseDialog(this);
        dialog.setDialogTitle(text);
        dialog.setConfirmButton(getString(R.string.confirm), v -> {
            dialog.dismiss();
            LoginFacade.logout(false);
        });
        dialog.show();
    }

    /**
     * Parses a fixed sample push payload through PushHelper and calls portal on the message it
     * returns. If the result is null, a toast is shown instead.
     */
    private void dmcTest() {
        String content = "{\"title\":\"快去领取工单吧\",\"content\":\"点击\",\"linkType\":1,\"version\":1,\"linkContent\":{"
                + "\"data\":{\"action\":\"700000\",\"workorderId\":\"72057594037950272\", \"workorderTaskId\":\"72057594037950272\"},"
                + "\"url\":\"/rental/delivery/orderNotice\", \"type\":1}}";
        ExternalMsg msg = PushHelper.getGTMessage(content);
        if (msg != null) {
            msg.portal();
        } else {
            AlertUtil.toast("测试消息为Null");
        }
    }

    private void testHotpatch() {
        // Implicit intent that setPackage limits to activities in this app.
        Intent intent = new Intent("com.didi.sdk.onehotpatch.debug");
        intent.setPackage(getPackageName());
        startActivity(intent);
    }
}
