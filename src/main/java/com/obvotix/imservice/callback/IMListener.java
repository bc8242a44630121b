/*
 * Callback receiving an IM request's result, a failure, or a timeout.
 */
package com.obvotix.imservice.callback;

public interface IMListener<T> {

    public void onSuccess(T t);

    public void onFaild();

    public void onTimeout();

}
