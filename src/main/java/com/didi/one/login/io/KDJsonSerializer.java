/*
 * Turns a request object into a JSON body in which each top-level value is replaced by
 * SignatureHelper.encode of its string form. Gson renders the object, the private pass rewrites
 * the values in place, and the text is returned as a byte stream. A JSONException yields null
 * instead of a stream.
 */
package com.didi.one.login.io;

import android.util.Log;

import androidx.annotation.Keep;

import com.didi.one.login.utils.SignatureHelper;
import com.didi.sdk.io.JsonSerializer;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KDJsonSerializer extends JsonSerializer {

    @Keep
    public KDJsonSerializer(Type type, Object... params) {
        super(type, params);
    }

    @Override
    public InputStream serialize(Object object) {
        Gson gson = getGson();
        try {
            JSONObject jsonObj = new JSONObject(gson.toJson(object));
            // only key names are logged, values may hold tokens and codes
            Log.d("tt", "KD JsonObj: " + jsonObj.names());
            serialize(jsonObj);
            Log.d("tt", "KDJsonSerializer: " + jsonObj.names());
            // getBytes() uses the platform default charset.
            return new ByteArrayInputStream(jsonObj.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only top-level keys are visited; a nested object or array is turned into its JSON text and
     * encoded as one string. An exception on one key is printed, and the loop moves on to the next
     * key.
     */
    private void serialize(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                jsonObject.put(key, SignatureHelper.encode(String.valueOf(jsonObject.get(key))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
