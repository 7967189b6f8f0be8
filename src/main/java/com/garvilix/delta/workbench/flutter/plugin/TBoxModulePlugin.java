/*
 * Bridges the tbox_method_channel channel to a Bluetooth lock controller. initController parses a
 * JSON config into TBoxModel and builds a ThreadLockController from its name, connection command,
 * sec value and UUIDs; sendCommand then looks up a named command in that model and sends it.
 * Controller outcomes come back through the BleCallback methods, which show toasts and do not
 * reply to Dart. The channel and activity are wired in setup; with the newer embedding,
 * onAttachedToEngine must run before onAttachedToActivity, and detaching from the activity
 * releases the controller and closes the channel.
 */
package com.garvilix.delta.workbench.flutter.plugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.didi.common.ble.AbsBtLockController;
import com.didi.common.ble.ThreadLockController;
import com.didi.common.ble.model.BleCommand;
import com.didi.common.ble.model.LockType;
import com.didi.common.ble.util.UiThreadHandler;
import com.didi.dqr.common.StringUtils;
import com.garvilix.delta.workbench.util.AlertUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

public class TBoxModulePlugin implements MethodChannel.MethodCallHandler, AbsBtLockController.BleCallback,
        FlutterPlugin, ActivityAware {

    public static final String NAME = "tbox_method_channel";

    private ActivityPluginBinding activityBinding;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private MethodChannel channel;
    private Activity mActivity;
    /**
     * Last parsed config; sendCommand looks names up in its cmds list.
     */
    private TBoxModel model;
    /**
     * A single controller is kept; initController releases the current one before building a
     * replacement.
     */
    private ThreadLockController controller;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // With no activity, no plugin is created and the channel is never set up.
        if (registrar.activity() == null) return;
        Activity activity = registrar.activity();
        TBoxModulePlugin plugin = new TBoxModulePlugin();
        plugin.setup(registrar.messenger(), activity);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        if (call.method.equals("initController")) {
            if (controller != null) {
                controller.release();
            }
            String json = call.argument("json");
            // If the JSON parses to null, no new controller is built, but the call still succeeds.
            model = JSON.parseObject(json, TBoxModel.class);
            if (model != null) {
                // The connection command takes conn_cmd's cmd and reg plus the model's sec value
                // with the flag set to true; named commands below pass false.
                BleCommand autoCommand = new BleCommand(model.connCmd.cmd, model.connCmd.reg, model.sec, true);
                controller = new ThreadLockController(mActivity, this, model.name, LockType.BAOJIA, autoCommand,
                        model.uuid.conn, model.uuid.read, model.uuid.write, model.uuid.ccc);
            }
            // Replies at once; connection success or failure only shows up later as toasts from
            // the callbacks.
            result.success(null);
        } else if (call.method.equals("sendCommand")) {
            String name = call.argument("name");
            // An empty name, or a call before any config or controller exists, is answered with
            // success and nothing is sent.
            if (StringUtils.isEmpty(name) || model == null || controller == null) {
                result.success(null);
                return;
            }
            BleCommand command = null;
            // The first entry whose name matches wins; an unknown name sends nothing but still
            // replies success.
            for (BleCmd cmd : model.cmds) {
                if (name.equals(cmd.name)) {
                    command = new BleCommand(cmd.cmd, cmd.reg, model.sec, false);
                    break;
                }
            }
            if (command != null) {
                controller.sendCommand(command);
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onConnectError(final int errorCode) {
        // Posted through UiThreadHandler so the toast runs on the UI thread; the other callbacks
        // show their toasts directly.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertUtil.toast("连接失败" + errorCode);
            }
        });
    }

    @Override
    public void onCommandSuccess(BleCommand command) {
        // The isAuth flag separates success of the connection command from success of a named
        // command.
        if (command.isAuth) {
            AlertUtil.toast("已连接");
        } else {
            AlertUtil.toast("指令执行成功: " + command.cmd);
        }
    }

    @Override
    public void onCommandFail(BleCommand command, String errorId) {
        // A null command shows an empty response part.
        AlertUtil.toast("指令执行失败: " + errorId + " response: " + (command == null ? "" : command.response));
    }

    @Override
    public void onCommandNotFound(int errCode) {

    }

    @Override
    public void onCommandTimeout() {

    }

    @Override
    public void onRequestBt() {
        // Asks the system to enable Bluetooth using request code 8.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mActivity.startActivityForResult(enableIntent, 8);
    }

    /**
     * Not registered with the activity binding here, so the host must call this to pass results
     * such as the Bluetooth request on to the controller.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases the controller and drops the activity. The controller field is cleared after the
     * release.
     */
    public void onDestroy() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
        mActivity = null;
    }

    /**
     * Stores the activity used for the controller and for Bluetooth requests, then replaces
     * channel with one on the given messenger.
     */
    private void setup(final BinaryMessenger messenger, Activity activity) {
        mActivity = activity;
        channel = new MethodChannel(messenger, NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
        // pluginBinding comes from onAttachedToEngine, so that must have run first.
        setup(pluginBinding.getBinaryMessenger(), activityBinding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        // Ends the channel and the controller together.
        tearDown();
    }

    /**
     * Configuration changes leave the channel and controller untouched; the new activity replaces
     * the old one.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
        mActivity = binding.getActivity();

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // Only stores the binding; the channel is created once an activity attaches.
        pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        pluginBinding = null;

    }

    /**
     * Unhooks the handler before dropping channel, then releases the controller and activity
     * through onDestroy.
     */
    private void tearDown() {
        activityBinding = null;
        channel.setMethodCallHandler(null);
        channel = null;
        onDestroy();
    }


    /**
     * One command entry: name is the lookup key for sendCommand, while cmd and reg go into the
     * BleCommand.
     */
    public static class BleCmd {
        public String name;
        public String cmd;
        public String reg;
    }

    /**
     * Shape of the initController JSON; conn_cmd maps to connCmd, and uuid holds the four strings
     * that are passed to the controller in the order conn, read, write, ccc.
     */
    public static class TBoxModel {
        public String name;
        public String sec;
        @JSONField(name = "conn_cmd")
        public BleCmd connCmd;
        public List<BleCmd> cmds;
        public Uuid uuid;
    }

    public static class Uuid {
        public String conn;
        public String read;
        public String write;
        public String ccc;
    }
}
