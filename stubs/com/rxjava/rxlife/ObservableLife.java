// Stands in for RxLife's com.rxjava.rxlife.ObservableLife: subscriptions bound to a lifecycle.
// Subscribe on the main thread (the lifecycle takes observers there).
package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** An error without a handler goes to RxJavaPlugins.onError, as in RxJava. */
    public Disposable subscribe(Consumer<? super T> onNext) {
        return subscribe(onNext, Functions.ON_ERROR_MISSING);
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return Disposables.disposed();
        }
        DisposeOnDestroy observer = new DisposeOnDestroy();
        lifecycle.addObserver(observer);
        observer.disposable = upstream
                .doFinally(() -> lifecycle.removeObserver(observer))
                .subscribe(onNext, onError);
        return observer.disposable;
    }

    private static final class DisposeOnDestroy implements LifecycleEventObserver {
        Disposable disposable;

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY && disposable != null) {
                disposable.dispose();
            }
        }
    }
}
