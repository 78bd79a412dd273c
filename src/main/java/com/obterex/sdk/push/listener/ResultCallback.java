/*
 * Generic one-method callback receiving a single result of type T.
 */
package com.obterex.sdk.push.listener;

public interface ResultCallback<T> {
    void onResult(T result);
}
