// Stand-in for the maker's in-app router (DRouter): init reads the route table (loader.RouterLoader) and the
// @Router/@Interceptor annotations of its classes; a request runs the global interceptors, then the first
// target whose scheme, host and path patterns match its uri: a handler is called, an activity is started
// (extras, "field_start_activity_flags", and "field_start_activity_request_code" with an ActivityCallback).
// getService(function, alias) makes the @Service class of the table that serves them.
package com.didi.drouter.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.didi.drouter.annotation.Interceptor;
import com.didi.drouter.annotation.Router;
import com.didi.drouter.annotation.Service;
import com.didi.drouter.interceptor.IInterceptor;
import com.didi.drouter.interceptor.InterceptorCallback;
import com.didi.drouter.loader.RouterLoader;
import com.didi.drouter.router.IRouterHandler;
import com.didi.drouter.router.Request;
import com.didi.drouter.router.Result;
import com.didi.drouter.router.RouterCallback;
import com.didi.drouter.visible.ActivityCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class DRouter {

    private static final String TAG = "DRouter";
    private static final List<Class<?>> sTargets = new ArrayList<>();
    private static final List<IInterceptor> sInterceptors = new ArrayList<>();
    private static final List<Class<?>> sServices = new ArrayList<>();
    private static Application sApp;

    private DRouter() {
    }

    public static synchronized void init(Application application) {
        sApp = application;
        sTargets.clear();
        sInterceptors.clear();
        for (String name : RouterLoader.TARGETS) {
            Class<?> clazz = load(name);
            if (clazz != null && clazz.getAnnotation(Router.class) != null) {
                sTargets.add(clazz);
            }
        }
        sServices.clear();
        for (String name : RouterLoader.SERVICES) {
            Class<?> clazz = load(name);
            if (clazz != null && clazz.getAnnotation(Service.class) != null) {
                sServices.add(clazz);
            }
        }
        // Only global interceptors are kept, in the order the loader's table lists them. DRouter
        // itself also runs the interceptors that a route names and orders interceptors by
        // priority, and this stub does neither.
        for (String name : RouterLoader.INTERCEPTORS) {
            Class<?> clazz = load(name);
            Interceptor annotation = clazz == null ? null : clazz.getAnnotation(Interceptor.class);
            if (annotation != null && annotation.global()) {
                try {
                    sInterceptors.add((IInterceptor) clazz.newInstance());
                } catch (Exception e) {
                    Log.w(TAG, "interceptor " + name + ": " + e);
                }
            }
        }
    }

    public static synchronized List<Class<?>> getTargets() {
        return new ArrayList<>(sTargets);
    }

    /** A new instance of the service class registered for the function under the alias, or null. */
    public static synchronized Object getService(Class<?> function, String alias) {
        for (Class<?> clazz : sServices) {
            Service service = clazz.getAnnotation(Service.class);
            if (service.alias().equals(alias) && Arrays.asList(service.function()).contains(function)) {
                try {
                    return clazz.newInstance();
                } catch (Exception e) {
                    Log.w(TAG, "service " + clazz.getName() + ": " + e);
                }
            }
        }
        return null;
    }

    public static Request build(String uri) {
        return new Request(uri);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The first target whose patterns match the uri; empty scheme or host patterns match anything. */
    public static synchronized Class<?> match(Uri uri) {
        for (Class<?> clazz : sTargets) {
            Router router = clazz.getAnnotation(Router.class);
            if (matches(router.scheme(), uri.getScheme()) && matches(router.host(), uri.getHost())
                    && Pattern.compile(router.path(), Pattern.CASE_INSENSITIVE)
                    .matcher(uri.getPath() == null ? "" : uri.getPath()).matches()) {
                return clazz;
            }
        }
        return null;
    }

    private static boolean matches(String pattern, String value) {
        return pattern.isEmpty() || Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
                .matcher(value == null ? "" : value).matches();
    }

    public static void dispatch(final Request request, final RouterCallback callback) {
        final Class<?> target = match(request.getUri());
        if (target == null) {
            Log.w(TAG, "no route for " + request.getUri());
            return;
        }
        request.setType(Activity.class.isAssignableFrom(target) ? RouterType.ACTIVITY : RouterType.HANDLER);
        final List<IInterceptor> interceptors;
        synchronized (DRouter.class) {
            interceptors = new ArrayList<>(sInterceptors);
        }
        intercept(interceptors, 0, request, () -> deliver(target, request, callback));
    }

    private static void intercept(final List<IInterceptor> list, final int index, final Request request,
                                  final Runnable last) {
        if (index == list.size()) {
            last.run();
            return;
        }
        list.get(index).handle(request, new InterceptorCallback() {
            @Override
            public void onContinue() {
                intercept(list, index + 1, request, last);
            }

            @Override
            public void onInterrupt() {
                Log.i(TAG, "interrupted: " + request.getUri());
            }
        });
    }

    private static void deliver(Class<?> target, Request request, RouterCallback callback) {
        Context context = request.getContext() != null ? request.getContext() : sApp;
        Result result = Request.newResult(callback);
        if (request.getType() == RouterType.ACTIVITY) {
            Intent intent = new Intent(context, target);
            intent.setData(request.getUri());
            intent.putExtras(request.getExtra());
            int flags = request.getExtra().getInt("field_start_activity_flags", 0);
            if (flags != 0) {
                intent.addFlags(flags);
            }
            int requestCode = request.getExtra().getInt("field_start_activity_request_code", -1);
            if (callback instanceof ActivityCallback && context instanceof Activity) {
                ResultFragment.start((Activity) context, intent, requestCode, (ActivityCallback) callback);
                return;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            result.complete(request);
            return;
        }
        try {
            IRouterHandler handler = (IRouterHandler) target.newInstance();
            handler.handle(request, result);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (!target.getAnnotation(Router.class).waiting()) {
            result.complete(request);
        }
    }

    /**
     * Headless framework fragment (so any Activity can hold it) that starts the target for a result and hands it
     * to the ActivityCallback.
     */
    public static class ResultFragment extends android.app.Fragment {
        private ActivityCallback callback;
        private Intent intent;
        private int requestCode;

        static void start(Activity activity, Intent intent, int requestCode, ActivityCallback callback) {
            ResultFragment fragment = new ResultFragment();
            fragment.callback = callback;
            fragment.intent = intent;
            fragment.requestCode = requestCode < 0 ? 0 : requestCode & 0xffff;
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
            activity.getFragmentManager().executePendingTransactions();
            fragment.startActivityForResult(intent, fragment.requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == this.requestCode && callback != null) {
                callback.onActivityResult(resultCode, data);
                callback = null;
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
