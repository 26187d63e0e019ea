/*
 * Serves as a reflective InvocationHandler that forwards each call on a proxy to target with the
 * same arguments, and returns its result.
 */
package com.taldania.inble.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 动态代理
 */
public class DelegatingHandler implements InvocationHandler {

    /**
     * Calls read target on each invocation, so changing it redirects later calls.
     */
    public Object target;

    public DelegatingHandler(final Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        try {
            // Exceptions thrown by the target method arrive wrapped in InvocationTargetException,
            // so the catch below unwraps them to keep the proxy's exceptions the same as the
            // target's.
            return method.invoke(target, args);
        } catch (final Throwable throwable) {
            // 抛出被代理方法自身的异常，而不是反射包装的 InvocationTargetException
            throw sneakyThrow(throwable instanceof InvocationTargetException ? throwable.getCause() : throwable);
        }
    }

    // 不包装直接抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
