// Stand-in for the maker's map SDK reverse-geocoding call: asks the map service which city a coordinate is
// in (GET https://api.map.corp-b.example/reverse/v1/geo, answered here by stubserver.GeocodeServer) over
// okhttp, with the stand-in host routing, and answers on the calling thread.
package com.didi.map.geo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.HostRouting;

public final class ReverseGeoApi {
    public static final String URL = "https://api.map.corp-b.example/reverse/v1/geo";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(HostRouting.interceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static final class Result {
        public final int cityId;
        public final String cityName;

        Result(int cityId, String cityName) {
            this.cityId = cityId;
            this.cityName = cityName;
        }
    }

    private ReverseGeoApi() {
    }

    /**
     * The city at (lat, lng) in the given coordinate system ("gcj02" or "wgs84"). Throws on a
     * network failure or when the service answers with an error.
     */
    public static Result reverse(double lat, double lng, String coordinateType, int productId, String mapKey)
            throws IOException {
        HttpUrl url = HttpUrl.get(URL).newBuilder()
                .addQueryParameter("lat", String.valueOf(lat))
                .addQueryParameter("lng", String.valueOf(lng))
                .addQueryParameter("coord", coordinateType)
                .addQueryParameter("product_id", String.valueOf(productId))
                .addQueryParameter("key", mapKey)
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("errno", -1) != 0) {
                throw new IOException("errno " + json.optInt("errno") + ": " + json.optString("errmsg"));
            }
            return new Result(json.getInt("city_id"), json.getString("city_name"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
