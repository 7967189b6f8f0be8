/*
 * Drives ThanosBridge.launchNav, the call a dynamic page makes to start navigation. With two map
 * apps installed, a chooser dialog tagged navigation appears; picking an entry starts that app's
 * direction intent and answers the page's JSCallback. With one app installed, that app is started
 * directly. Packages are installed through Robolectric's shadow PackageManager, and the main
 * looper is idled so the dialog and the click are processed.
 */
package com.garvilix.delta.workbench.thanos;

import static com.garvilix.delta.workbench.app.StartFlow.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A dynamic page's navigation call: the map apps installed, the one chosen, the answer. */
@RunWith(RobolectricTestRunner.class)
public class ThanosBridgeTest {

    @Test
    public void launchNavOffersTheInstalledMapAppsAndAnswersTheChoice() {
        // Two map-app packages. Picking position 1 below leads to the second one's direction URI.
        for (String pkg : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThanosBridge bridge = new ThanosBridge();
        // attach gives the bridge the activity whose fragment manager hosts the chooser and which
        // starts the map app.
        bridge.attach(page);
        final List<Object> answers = new ArrayList<>();
        // The coordinates arrive as strings in the JSON argument. toName is optional, since the
        // second test leaves it out.
        bridge.launchNav("{\"toLat\":\"39.9\",\"toLng\":\"116.4\",\"toName\":\"depot\"}", new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("navigation");
        // StartFlow.list finds the list in the dialog's window; clicking position 1 picks the
        // second entry.
        list(chooser.getDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction"));
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(true, answer.getBoolean("success"));
        // The answer for the pick at position 1 reports success with type 2.
        assertEquals(2, answer.getIntValue("type"));
    }

    @Test
    public void theOnlyMapAppGetsTheDestinationInItsOwnCoordinates() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThanosBridge bridge = new ThanosBridge();
        bridge.attach(page);
        // A null callback is accepted. With a single app the intent is started at once, with no
        // dialog and no looper idle.
        bridge.launchNav("{\"toLat\":\"39.915\",\"toLng\":\"116.404\"}", null);
        // GCJ-02 (116.404, 39.915) is BD-09 (116.410369, 39.921337)
        assertEquals("baidumap://map/direction?mode=driving&destination=39.921337,116.410369&src=" + page.getPackageName(),
                shadowOf(page).getNextStartedActivity().getDataString());
    }
}
