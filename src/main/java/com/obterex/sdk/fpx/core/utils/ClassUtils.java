/*
 * Resolves class names from config with Class.forName and checks them against a base type. It
 * creates or fetches instances and calls a method on them by name. BaseWrapperManager and
 * BaseCoreWrapper first call checkClass and then getInstance. They later route calls through
 * invoke. Every failure is logged and becomes false or null rather than an exception, so the
 * callers only test for null.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Reflection helpers for loading modules and plug-ins by class name and calling their APIs.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * True only when the named class exists and is the given type or a subtype of it.
     * Class.forName also runs the class's static initializers, so a singleton's static instance is
     * built here.
     */
    public static boolean checkClass(String className, Class<?> type) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        try {
            // For example, PlatformWrapperExternal checked against BaseCoreWrapper is assignable
            // and gives true, and PlatformTemplate checked against BaseCoreWrapper gives false.
            if (type.isAssignableFrom(Class.forName(className))) {
                return true;
            }
            FunLog.e("[ClassUtils|checkClass] {0} is not a {1}", className, type.getName());
        } catch (Throwable t) {
            FunLog.e("[ClassUtils|checkClass] {0} not found", className);
        }
        return false;
    }

    /**
     * The class's static getInstance() when it has one (so singletons stay single), else its
     * no-arg constructor; null on failure.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            Method getter = null;
            try {
                // getMethod finds only public methods, inherited ones included.
                getter = clazz.getMethod("getInstance");
            } catch (NoSuchMethodException ignored) {
            }
            // A public but non-static getInstance is skipped, and the no-arg constructor is used
            // instead.
            if (getter != null && Modifier.isStatic(getter.getModifiers())) {
                return type.cast(getter.invoke(null));
            }
            // The constructor is not made accessible. A class whose no-arg constructor is private
            // and that has no public static getInstance therefore fails here and gives null.
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (Throwable t) {
            FunLog.e("[ClassUtils|getInstance] {0} failed: {1}", className, t);
            return null;
        }
    }

    /**
     * Calls target.apiName(Map), else target.apiName(); a null target, a missing method or a
     * throwing method is logged and gives null.
     */
    public static Object invoke(Object target, String moduleKey, String apiName, Map<String, Object> param) {
        if (target == null) {
            FunLog.e("[ClassUtils|invoke] module [{0}] has no plug-in for [{1}]", moduleKey, apiName);
            return null;
        }
        try {
            Method method;
            try {
                // A Map overload wins over a no-arg one. If neither is public, the second lookup
                // throws NoSuchMethodException, which the outer catch logs.
                method = target.getClass().getMethod(apiName, Map.class);
            } catch (NoSuchMethodException e) {
                method = target.getClass().getMethod(apiName);
            }
            method.setAccessible(true);
            // The parameter count tells which of the two lookups succeeded, and so whether param
            // is passed.
            return method.getParameterTypes().length == 1 ? method.invoke(target, param) : method.invoke(target);
        } catch (NoSuchMethodException e) {
            FunLog.e("[ClassUtils|invoke] module [{0}] has no api [{1}]", moduleKey, apiName);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the target method arrives wrapped, so its cause is logged
            // rather than the wrapper.
            FunLog.e("[ClassUtils|invoke] [{0}.{1}] failed: {2}", moduleKey, apiName, e.getCause());
        } catch (Exception e) {
            FunLog.e("[ClassUtils|invoke] [{0}.{1}] failed: {2}", moduleKey, apiName, e);
        }
        return null;
    }
}
