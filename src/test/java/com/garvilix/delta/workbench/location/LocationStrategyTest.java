package com.garvilix.delta.workbench.location;

import static org.junit.Assert.assertSame;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

import org.junit.Test;

/**
 * Which fix LocationController keeps as the trusted one.
 */
public class LocationStrategyTest {

    private static DIDILocation fix(String provider, float accuracy, long time) {
        return new DIDILocation(provider, 116.4, 39.9, accuracy, time);
    }

    @Test
    public void trustedFixRules() {
        DIDILocation accurate = fix("nlp_network", 50, 100_000);
        // first fix is taken as it is
        assertSame(accurate, LocationStrategy.getTrustLocation(null, accurate));
        // an inaccurate network fix within a minute keeps the accurate one
        assertSame(accurate, LocationStrategy.getTrustLocation(accurate, fix("nlp_network", 500, 130_000)));
        // ... but over a minute later the newer one wins
        DIDILocation late = fix("nlp_network", 500, 190_000);
        assertSame(late, LocationStrategy.getTrustLocation(accurate, late));
        // a gps fix is trusted at any accuracy
        DIDILocation gps = fix("gps", 500, 130_000);
        assertSame(gps, LocationStrategy.getTrustLocation(accurate, gps));
        // when neither is accurate the newer wins
        DIDILocation poor = fix("nlp_network", 300, 100_000);
        DIDILocation poorer = fix("nlp_network", 400, 120_000);
        assertSame(poorer, LocationStrategy.getTrustLocation(poor, poorer));
    }
}
