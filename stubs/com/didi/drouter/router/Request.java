// Stand-in for the maker's in-app router (DRouter): a route request built by DRouter.build(uri).
package com.didi.drouter.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.didi.drouter.api.DRouter;
import com.didi.drouter.api.RouterType;

import java.io.Serializable;

public class Request {

    private final Uri uri;
    private final Bundle extra = new Bundle();
    private Context context;
    private RouterType type = RouterType.UNDEFINED;

    public Request(String uri) {
        this.uri = Uri.parse(uri == null ? "" : uri);
    }

    public Request putExtra(String key, int value) {
        extra.putInt(key, value);
        return this;
    }

    public Request putExtra(String key, String value) {
        extra.putString(key, value);
        return this;
    }

    public Request putExtra(String key, Serializable value) {
        extra.putSerializable(key, value);
        return this;
    }

    public void start(Context context) {
        start(context, null);
    }

    public void start(Context context, RouterCallback callback) {
        this.context = context;
        DRouter.dispatch(this, callback);
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtra() {
        return extra;
    }

    public Serializable getSerializable(String key) {
        return extra.getSerializable(key);
    }

    public RouterType getType() {
        return type;
    }

    public void setType(RouterType type) {
        this.type = type;
    }

    public static Result newResult(RouterCallback callback) {
        return new Result(callback);
    }
}
