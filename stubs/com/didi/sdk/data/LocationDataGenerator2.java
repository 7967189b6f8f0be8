// Stand-in for the maker's data SDK: the host's current position for the push connection.
package com.didi.sdk.data;

import android.content.Context;

public interface LocationDataGenerator2 {
    double getLat(Context context);

    double getLng(Context context);

    float getAccuracy(Context context);

    float getBearing(Context context);

    float getSpeed(Context context);

    long getTime(Context context);
}
