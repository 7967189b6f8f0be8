// Stand-in for the maker's Swarm plugin SDK: the framework object; its BundleContext is a dynamic proxy
// over a service registry keyed by interface name (registerService, getServiceReference, getService,
// ungetService); the system bundle answers getBundleContext, getSymbolicName and getBundleId.
package com.didichuxing.swarm.launcher;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SwarmFramework {

    private final Map<String, Object> services = new LinkedHashMap<>();
    private final Map<String, ServiceReference<?>> references = new LinkedHashMap<>();
    private final BundleContext context;
    private final Bundle systemBundle;
    boolean started;

    SwarmFramework() {
        context = proxy(BundleContext.class, (p, m, args) -> {
            switch (m.getName()) {
                case "registerService":
                    return register(name(args[0]), args[1]);
                case "getServiceReference":
                    synchronized (services) {
                        return references.get(name(args[0]));
                    }
                case "getService":
                    return args[0] == null ? null : lookup((ServiceReference<?>) args[0]);
                case "ungetService":
                    return args[0] != null && lookup((ServiceReference<?>) args[0]) != null;
                case "getBundle":
                    return getSystemBundle();
                // Any other BundleContext method, such as addServiceListener or getBundles, falls
                // through to objectMethod and throws UnsupportedOperationException in this stub,
                // whereas an OSGi framework implements every BundleContext method.
                default:
                    return objectMethod(p, m.getName(), args);
            }
        });
        systemBundle = proxy(Bundle.class, (p, m, args) -> {
            switch (m.getName()) {
                case "getBundleContext":
                    return context;
                case "getSymbolicName":
                    return "system.bundle";
                case "getBundleId":
                    return 0L;
                case "getState":
                    return started ? Bundle.ACTIVE : Bundle.STARTING;
                default:
                    return objectMethod(p, m.getName(), args);
            }
        });
    }

    public BundleContext getBundleContext() {
        return context;
    }

    public Bundle getSystemBundle() {
        return systemBundle;
    }

    private static String name(Object clazzOrName) {
        return clazzOrName instanceof Class ? ((Class<?>) clazzOrName).getName() : String.valueOf(clazzOrName);
    }

    private ServiceRegistration<?> register(final String name, Object service) {
        final ServiceReference<?> reference = proxy(ServiceReference.class, (p, m, args) -> {
            switch (m.getName()) {
                case "getProperty":
                    // Only objectClass is answered here; an OSGi service reference also carries
                    // service.id and the properties given at registration.
                    return "objectClass".equals(args[0]) ? new String[]{name} : null;
                case "getBundle":
                    return systemBundle;
                default:
                    return objectMethod(p, m.getName(), args);
            }
        });
        synchronized (services) {
            // A second registration under the same interface name replaces the first one, and the
            // properties argument is ignored; an OSGi framework keeps both services and
            // getServiceReference picks one by service ranking.
            services.put(name, service);
            references.put(name, reference);
        }
        return proxy(ServiceRegistration.class, (p, m, args) -> {
            switch (m.getName()) {
                case "getReference":
                    return reference;
                case "unregister":
                    synchronized (services) {
                        services.remove(name);
                        references.remove(name);
                    }
                    return null;
                default:
                    return objectMethod(p, m.getName(), args);
            }
        });
    }

    private Object lookup(ServiceReference<?> reference) {
        String name = ((String[]) reference.getProperty("objectClass"))[0];
        synchronized (services) {
            return references.get(name) == reference ? services.get(name) : null;
        }
    }

    private static Object objectMethod(Object proxy, String method, Object[] args) {
        switch (method) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "swarm:" + Integer.toHexString(System.identityHashCode(proxy));
            default:
                throw new UnsupportedOperationException(method);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(SwarmFramework.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
