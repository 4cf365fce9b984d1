/*
 * Wraps an instance whose creation is supplied from outside, either as an initializer through
 * inject or as a ready Lazy through setLazyInstance. Reading lazyInstance before either call
 * throws UninitializedPropertyAccessException.
 */
package com.fenvevo.fenvevo2.di

import kotlin.Lazy
import kotlin.lazy

/**
 * 親インスタンスの生成タイミングに依存するインスタンスを管理するProviderのクラス
 * [lazyInstance]で参照されるまで生成されないインスタンスを取得するゲッタ
 * [storedLazy]の初期化を依存するインスタンスの生成タイミングに委譲する
 */
abstract class DependentProvider<T> : Provider<T>() {

    private lateinit var storedLazy : Lazy<T>

    final override val lazyInstance: Lazy<T>
        get() = storedLazy

    fun setLazyInstance(lazyInstance: Lazy<T>) {
        storedLazy = lazyInstance
    }

    /**
     * 依存するインスタンスの初期化動作を委譲する
     * 依存するインスタンスが初期化されるときに同時に初期化されるべきもの
     */
    fun inject(initializer: () -> T) {
        // Calling this again replaces the stored Lazy, but any Lazy handed out earlier still holds
        // the old instance.
        storedLazy = lazy(initializer)
    }

}
