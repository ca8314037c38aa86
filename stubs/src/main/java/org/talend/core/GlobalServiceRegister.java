// Stand-in for the host workbench's service registry: answers with the services the host registered.
package org.talend.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GlobalServiceRegister {

    private static final GlobalServiceRegister DEFAULT = new GlobalServiceRegister();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private GlobalServiceRegister() {
    }

    public static GlobalServiceRegister getDefault() {
        return DEFAULT;
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public boolean isServiceRegistered(Class<?> type) {
        return services.containsKey(type);
    }

    /** The registered service, or null when the host has none. */
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
