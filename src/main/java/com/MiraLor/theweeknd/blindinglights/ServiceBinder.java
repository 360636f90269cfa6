package com.MiraLor.theweeknd.blindinglights;

import android.os.Binder;

/** The binder a service returns from onBind: it hands bound clients the service itself. */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
