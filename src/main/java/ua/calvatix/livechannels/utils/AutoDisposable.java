/*
 * Collects RxJava disposables and disposes all of them when the lifecycle it registered with
 * reaches ON_DESTROY.
 */
package ua.calvatix.livechannels.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

public class AutoDisposable implements LifecycleObserver {

	private final CompositeDisposable compositeDisposable;

	public AutoDisposable(Lifecycle lifecycle) {
		lifecycle.addObserver(this);
		compositeDisposable = new CompositeDisposable();
	}

	/**
	 * After onDestroy the composite is disposed, and RxJava disposes any newly added disposable at
	 * once instead of keeping it.
	 */
	public void add(Disposable disposable) {
		if (compositeDisposable != null) {
			compositeDisposable.add(disposable);
		} else {
			Timber.e("must bind AutoDisposable to a Lifecycle first");
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy() {
		compositeDisposable.dispose();
	}
}
