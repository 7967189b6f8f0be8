package com.garvilix.delta.workbench;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.one.login.card.view.component.CardCodeInputView;
import com.didi.one.login.card.view.fragment.CardCodeFragment;
import com.garvilix.delta.workbench.app.SplashActivity;
import com.didichuxing.upgrade.sdk.UpgradeSDK;
import com.garvilix.delta.workbench.app.WBHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.GeocodeServer;
import stubserver.NlpLocationServer;
import stubserver.SignInServer;
import stubserver.UpgradeServer;

/**
 * Starts the app with Robolectric as the host (not a test: run it with
 * {@code mvn -B -ntp test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false}). The application comes
 * from the manifest; the host launches the splash, grants its permissions, opens each activity the app starts,
 * prints what each screen shows, saves a screenshot of it under target/, and types a phone number and the SMS
 * code the stand-in sign-in server issued into the login card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    private static final String PHONE = "13800138000";
    private static int screen;

    @Test
    public void start() throws Exception {
        SignInServer signIn = new SignInServer().start(0);
        GeocodeServer geocode = GeocodeServer.start(0);
        NlpLocationServer nlp = NlpLocationServer.start(0);
        UpgradeServer upgrade = UpgradeServer.start(0);
        // the upgrade SDK's own host setting; the device has 768 MB free (Robolectric reports none)
        UpgradeSDK.getInstance().setHost(upgrade.url());
        ShadowStatFs.registerStats("/", 262144, 196608, 196608);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            idle(1000);
            show(activity);
            if (activity instanceof com.didi.one.login.card.view.activity.CardLoginActivity) {
                ((EditText) activity.findViewById(R.id.login_phone_number)).setText(PHONE);
                activity.findViewById(R.id.submit).performClick();
                await(() -> page(activity) instanceof CardCodeFragment && page(activity).getView() != null);
                show(activity);
                ((CardCodeInputView) page(activity).getView().findViewById(R.id.code_input))
                        .setText(signIn.lastSmsCode(PHONE));
            }
            if (activity instanceof WBHomeActivity) {
                // the upgrade check finds the server's newer release
                await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                show(activity);
                break;
            }
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        upgrade.stop();
        nlp.stop();
        geocode.stop();
        signIn.stop();
    }

    private static Fragment page(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.login_fragment_container);
    }

    /** Prints the screen's visible texts (and any dialog over it) and saves it as target/screen-N-Name.png. */
    private static void show(Activity activity) throws Exception {
        screen++;
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("\n  [dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            texts.append("\n  [web page] ").append(((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs main-thread work, the clock keeping pace with the real one, until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }
}
