/*
 * Turns a JSON route description into an Intent that opens a map app or an in-app navigation page.
 * Each nested subclass returns one of the map-type constants and a label string resource, and
 * builds its own URI in onSelect from the keys toLat, toLng, toName and, for GaodeNavigation and
 * BaiduNavigation, optional fromLat, fromLng and fromName. GaodeNavigation passes coordinates as
 * given, while BaiduNavigation first converts both points with gcj02tobd09. Errors are caught and
 * printed inside onSelect; InternalNavigation also shows a toast.
 */
package com.garvilix.delta.workbench.biz.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.didi.sdk.log.Logger;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.ToastHelper;
import com.garvilix.delta.workbench.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航类型实体类
 */
public abstract class NavigationModel {
    /**
     * 高德地图
     */
    public static final int NAV_MAP_TYPE_GAODE = 1;
    /**
     * 百度地图
     */
    public static final int NAV_MAP_TYPE_BAIDU = 2;
    /**
     * 内部导航
     */
    public static final int NAV_MAP_TYPE_INTERNAL = 3;

    /**
     * Identifies the subclass by one of the NAV_MAP_TYPE constants above.
     */
    public abstract int getMapType();
    /**
     * String resource id of the label for this choice.
     */
    public abstract int getTextID();

    /**
     * Parses jsonString and starts the matching activity with the given context; parse errors are
     * caught inside rather than thrown.
     */
    public abstract void onSelect(Context context, String jsonString);

    public static class GaodeNavigation extends NavigationModel{

        @Override
        public void onSelect(Context context, String jsonString) {
            // A null or empty string starts nothing.
            if(TextUtil.isEmpty(jsonString)){
                return;
            }

            try {
                JSONObject object = new JSONObject(jsonString);
                StringBuffer url = new StringBuffer("androidamap://route?sourceApplication=");
                url.append(context.getPackageName());

            /*
                slat   起点纬度
                slon   起点经度
                sname  起点名称，可省略
                dlat   终点纬度
                dlon   终点经度
                dname  终点名称，可省略
                dev    起点坐标变换标志
                t      路径规划方式
             */
                if(!TextUtils.isEmpty(object.optString("fromLat")) && !TextUtils.isEmpty(object.optString("fromLng"))) {
                    // The start point is added only when both fromLat and fromLng are non-empty
                    // strings; fromName is optional and URI-encoded.
                    url.append("&slat=");
                    url.append(object.optDouble("fromLat"));
                    url.append("&slon=");
                    url.append(object.optDouble("fromLng"));
                    if(!TextUtils.isEmpty(object.optString("fromName"))) {
                        url.append("&sname=");
                        url.append(Uri.encode(object.optString("fromName")));
                    }
                }

                // The destination is always written; optDouble yields NaN for a missing key, and
                // that value is appended as is.
                url.append("&dlat=");
                url.append(object.optDouble("toLat"));
                url.append("&dlon=");
                url.append(object.optDouble("toLng"));
                url.append("&dev=");
                url.append(0);
                url.append("&t=");
                url.append(0);
                if(!TextUtils.isEmpty(object.optString("toName"))){
                    url.append("&dname=");
                    url.append(Uri.encode(object.optString("toName")));
                }

                Logger.d("uri:" + url.toString());

                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url.toString()));
                // Restricting the package means only that app can receive the intent.
                intent.setPackage("com.autonavi.minimap");
                context.startActivity(intent);
                Logger.d("GaodeNavigation onSelect");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getMapType() {
            return NAV_MAP_TYPE_GAODE;
        }

        @Override
        public int getTextID() {
            return R.string.navigation_select_gaode;
        }
    }

    /**
     * GCJ-02 坐标转 BD-09 坐标，返回 {经度, 纬度}
     */
    public static double[] gcj02tobd09(double gg_lng, double gg_lat) {
        // Works in polar form: z is the point's radius and theta its angle, each nudged by a small
        // sine or cosine term of the other coordinate, and fixed offsets are added after
        // converting back. For (0, 0): z = 0 and theta = 0.000003, so the result is {0.0065,
        // 0.006}.
        double x = gg_lng, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[] { bd_lng, bd_lat };
    }

    public static class BaiduNavigation extends NavigationModel{

        @Override
        public void onSelect(Context context, String jsonString) {
            if(TextUtil.isEmpty(jsonString)){
                return;
            }

            try {
                JSONObject object = new JSONObject(jsonString);

                Intent intent = new Intent();
                double []fromLatlng  = null;

                if(!TextUtils.isEmpty(object.optString("fromLat")) && !TextUtils.isEmpty(object.optString("fromLng"))) {
                    // Arguments go in as (lng, lat) and the result comes back as {lng, lat}.
                    fromLatlng = gcj02tobd09(object.optDouble("fromLng"), object.optDouble("fromLat"));
                }

                double []toLatlng = gcj02tobd09(object.optDouble("toLng"), object.optDouble("toLat"));
                StringBuffer url = new StringBuffer("baidumap://map/direction?");
                url.append("mode=driving");

                // Points are written latitude first, so index 1 precedes index 0; a named point
                // uses the latlng:...|name: form, otherwise a bare pair. The origin is left out
                // when no start coordinates were given.
                if(fromLatlng != null) {
                    if(!TextUtils.isEmpty(object.optString("fromName"))) {
                        url.append(String.format("&origin=latlng:%f,%f|name:%s", fromLatlng[1], fromLatlng[0], Uri.encode(object.optString("fromName"))));
                    }else{
                        url.append(String.format("&origin=%f,%f", fromLatlng[1], fromLatlng[0]));
                    }
                }

                if(!TextUtils.isEmpty(object.optString("toName"))) {
                    url.append(String.format("&destination=latlng:%f,%f|name:%s", toLatlng[1], toLatlng[0], Uri.encode(object.optString("toName"))));
                }else{
                    url.append(String.format("&destination=%f,%f", toLatlng[1], toLatlng[0]));
                }

                url.append("&src=").append(context.getPackageName());

                Uri uri = Uri.parse(url.toString());

                intent.setData(uri);
                context.startActivity(intent);
                Logger.d("BaiduNavigation onSelect");
            } catch (Exception e) {
                // Any exception here, including a failed activity start, is only printed.
                e.printStackTrace();
            }

        }

        @Override
        public int getMapType() {
            return NAV_MAP_TYPE_BAIDU;
        }

        @Override
        public int getTextID() {
            return R.string.navigation_select_baidu;
        }
    }

    public static class InternalNavigation extends NavigationModel{

        @Override
        public void onSelect(Context context, String jsonString) {
            try {
                // No empty check precedes parsing here; an empty or unparsable string falls to the
                // catch and its toast.
                JSONObject object = new JSONObject(jsonString);

                // Missing keys become empty strings in the URI.
                Uri uri = Uri.parse(String.format("diditravel://com.didi.passengerapp/beatles_navpage?productid=259&to_lat=%s&to_lng=%s&to_name=%s",
                        object.optString("toLat"), object.optString("toLng"), object.optString("toName")));

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                Logger.d("InternalNavigation onSelect");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from parsing or from starting the activity, shows the error toast
                // after printing the trace.
                ToastHelper.showShortInfo(context, R.string.navigation_select_internal_error);
            }

        }

        @Override
        public int getMapType() {
            return NAV_MAP_TYPE_INTERNAL;
        }

        @Override
        public int getTextID() {
            return R.string.navigation_select_internal;
        }
    }
}
