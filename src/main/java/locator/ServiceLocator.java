/*
 * Process-wide registry keyed by Class, in which register replaces any earlier service for that
 * type.
 */
package locator;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册表：启动时按接口注册实现，调用方按接口取用，未注册时返回 null。
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T service) {
        // ConcurrentHashMap rejects nulls, so a null type or service throws NullPointerException.
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        // Class.cast passes null through, so an unregistered type yields null.
        return type.cast(services.get(type));
    }
}
