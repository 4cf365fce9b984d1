/*
 * Base for Moxy presenters that subscribe to an Observable on a new thread and deliver each item
 * to the given consumer on the Android main thread. Every subscription goes into one shared
 * CompositeDisposable, which is created lazily and torn down on both pause and destroy.
 */
package com.fenvevo.fenvevo2.base.mvp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import moxy.MvpPresenter
import moxy.MvpView

abstract class BasePresenter<T : MvpView> : MvpPresenter<T>(), Presenter {
    private var compositeDisposable: CompositeDisposable? = null


    private fun configureDisposable(): CompositeDisposable {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // made after each teardown.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        return compositeDisposable!!
    }

    protected fun <F : Any> disposable(observable: Observable<F>, consumer: Consumer<F>?) {
        val disposable = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.computation())
                .subscribe(consumer)
        configureDisposable().add(disposable)
    }

    protected fun unDisposableAll() {
        // A scan's doFinally calls this again from the thread that disposes it, so the field is
        // read once.
        compositeDisposable?.let {
            // The field is cleared before disposing, so the next disposable() call builds a new
            // container.
            compositeDisposable = null
            it.dispose()
            it.clear()
        }
    }

    override fun onResume() {}

    override fun onDestroy() {
        super.onDestroy()
        unDisposableAll()
    }

    /**
     * Pausing cancels all running work, and onResume does nothing, so callers must subscribe again
     * themselves.
     */
    override fun onPause() {
        unDisposableAll()
    }
}
