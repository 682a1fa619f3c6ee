// Stands in for RxLife (com.rxjava.rxlife.RxLife): observable.as(RxLife.as(owner)).subscribe(...)
// subscribes and disposes the subscription when the owner reaches ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableConverter;

public final class RxLife {

    public static <T> ObservableConverter<T, ObservableLife<T>> as(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
