/*
 * Subscribes a Single with success and error callbacks delivered on the main thread, optionally
 * showing the presenter view's progress indicator until a result arrives.
 */
package com.fenvevo.fenvevo2.ext.rx

import com.fenvevo.fenvevo2.ui.base.BasePresenter
import com.fenvevo.fenvevo2.ui.base.BaseView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <R, P: BasePresenter<*>> Single<R>.subscribe(
        withProgress: Boolean,
        presenter: P,
        onError: (Throwable) -> Unit,
        onSuccess: (R) -> Unit): Disposable =
        this.apply {
            // This runs on the calling thread when the function is called, before subscription
            // starts, not when the work begins.
            if (withProgress) {
                presenter.view?.showProgressIndicator()
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // doOnSuccess fires before the onSuccess callback, so the indicator is already
                    // hidden when the caller's code runs; a null view skips it.
                    if (withProgress) {
                        presenter.view?.hideProgressIndicator()
                    }
                }
                .doOnError {
                    // Same ordering for errors: the indicator is hidden before onError runs.
                    if (withProgress) {
                        presenter.view?.hideProgressIndicator()
                    }
                }
                .subscribe(onSuccess, onError)
