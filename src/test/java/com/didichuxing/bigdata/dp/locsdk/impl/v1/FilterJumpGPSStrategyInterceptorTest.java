package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterJumpGPSStrategyInterceptorTest {

    private static Location fix(double lat, double lng, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        return l;
    }

    @Test
    public void jumpsFasterThan100MetresPerSecondAreDroppedUntilThreeInARow() {
        FilterJumpGPSStrategyInterceptor filter = new FilterJumpGPSStrategyInterceptor();
        Location start = fix(39.9000, 116.4000, 10_000);
        assertSame(start, filter.intercept(start));
        // about 110 m in 2 s: driving speed, kept
        Location next = fix(39.9010, 116.4000, 12_000);
        assertSame(next, filter.intercept(next));
        // about 11 km in 1 s: dropped, three times
        assertNull(filter.intercept(fix(40.0000, 116.4000, 13_000)));
        assertNull(filter.intercept(fix(40.0000, 116.4000, 14_000)));
        assertNull(filter.intercept(fix(40.0000, 116.4000, 15_000)));
        // after three drops the new place is taken as the new start
        Location moved = fix(40.0000, 116.4000, 16_000);
        assertSame(moved, filter.intercept(moved));
        // a fix more than 30 s after the last one is not compared
        Location later = fix(40.5000, 116.4000, 60_000);
        assertSame(later, filter.intercept(later));
    }
}
