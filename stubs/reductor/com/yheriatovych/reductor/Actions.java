/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor;

import java.lang.reflect.Proxy;

public final class Actions {
    private Actions() {
    }

    /** Implements an @ActionCreator interface: each annotated method returns Action(type, arguments). */
    @SuppressWarnings("unchecked")
    public static <T> T from(Class<T> creator) {
        if (!creator.isAnnotationPresent(ActionCreator.class)) {
            throw new IllegalArgumentException(creator + " is not an @ActionCreator");
        }
        return (T) Proxy.newProxyInstance(creator.getClassLoader(), new Class<?>[]{creator}, (proxy, method, args) -> {
            ActionCreator.Action type = method.getAnnotation(ActionCreator.Action.class);
            if (type != null) {
                return Action.create(type.value(), args);
            }
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return creator.getName() + " actions";
                }
            }
            throw new UnsupportedOperationException(method + " has no @ActionCreator.Action");
        });
    }
}
