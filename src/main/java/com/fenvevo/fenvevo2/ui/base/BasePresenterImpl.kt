/*
 * Base presenter for Moxy screens. It supplies shared context, preferences and Firestore and
 * Storage managers through delegated providers. It collects Rx subscriptions in one composite that
 * is disposed when the presenter is destroyed. It also gives common error and progress handling.
 * Account deletion and profile updates hide progress when they finish, then either navigate or run
 * the caller's callback.
 */
package com.fenvevo.fenvevo2.ui.base

import android.content.Context

import com.fenvevo.fenvevo2.api.FirebaseStorageManager
import com.fenvevo.fenvevo2.api.FirestoreManager
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import com.fenvevo.fenvevo2.di.ContextProvider
import com.fenvevo.fenvevo2.di.FirebaseStorageManagerProvider
import com.fenvevo.fenvevo2.di.FirestoreManagerProvider
import com.fenvevo.fenvevo2.di.PreferencesProvider
import com.fenvevo.fenvevo2.ext.rx.applySchedulersCompletable
import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

abstract class BasePresenterImpl<V : BaseView> : MvpPresenter<V>(),
    BasePresenter<V> {
    override lateinit var navigator: ViewNavigator
    /**
     * Holds every subscription passed to connect. It is disposed in onDestroy, so pending Rx work
     * stops calling back into a finished screen.
     */
    private val compositeDisposable = CompositeDisposable()
    val context: Context by ContextProvider()
    val preferences: Preferences by PreferencesProvider()
    val firestoreManager: FirestoreManager by FirestoreManagerProvider()
    val firebaseStorageManager: FirebaseStorageManager by FirebaseStorageManagerProvider()

    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    /**
     * Hook run last by both error paths, after progress is hidden and the message is shown.
     * Subclasses override it for extra cleanup.
     */
    protected open fun onError() {}

    protected fun onError(throwable: Throwable) {
        throwable.printStackTrace()
        viewState?.hideProgressIndicator()
        // Resolves to the V.onError extension below, because BaseView declares no onError, so the
        // view shows the throwable's message.
        viewState?.let { it.onError(throwable) }
        onError()
    }

    protected fun V.onError(throwable: Throwable) {
        showMessage(throwable.message)
    }

    protected fun setProgressIndicator(active: Boolean) {
        if (active) view?.showProgressIndicator() else view?.hideProgressIndicator()
    }

    protected fun connect(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun deleteUserAccount() {
        view?.showProgressIndicator()
        // Success hides progress and opens the main activity. Any failure goes through
        // onError(throwable).
        connect(firestoreManager.fullRemoveAccount()
            .applySchedulersCompletable()
            .subscribe(
                {
                    view?.hideProgressIndicator()
                    navigator.showMainActivity()
                },
                { onError(it) }
            ))
    }

    fun onErrorFirebase(exception: Exception? = null) {
        exception?.printStackTrace()
        view?.hideProgressIndicator()
        // The trace is printed first, then fillInStackTrace resets it to this point and returns
        // the same exception for display. With a null exception, only progress is hidden and
        // onError() runs.
        exception?.fillInStackTrace()?.let { error -> view?.onError(error) }
        onError()
    }

    fun updateMyProfileField(fieldName: String, fieldValue: Any?, onSuccess: (() -> Unit)? = null) {
        firestoreManager.updateMyProfileField(
            fieldName, fieldValue,
            {
                view?.hideProgressIndicator()
                // A null callback means the screen closes itself after a successful update. A
                // supplied callback replaces that closing.
                if (onSuccess == null) {
                    navigator.closeView()
                } else {
                    onSuccess.invoke()
                }
            },
            { onErrorFirebase(it) }
        )
    }
}
