/*
 * Extensions that make a Single, Completable or Observable do its work on the IO scheduler and
 * deliver emissions on the Android main thread.
 */
package com.fenvevo.fenvevo2.ext.rx

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Call before subscribing so the subscriber's callbacks run on the main thread.
 */
fun <T> Single<T>.applySchedulersSingle(): Single<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun Completable.applySchedulersCompletable(): Completable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.applySchedulersObservable(): Observable<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
