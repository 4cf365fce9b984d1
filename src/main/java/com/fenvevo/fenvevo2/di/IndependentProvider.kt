/*
 * Builds its instance from the subclass's initInstance, so no outside setup is needed.
 */
package com.fenvevo.fenvevo2.di

import kotlin.Lazy
import kotlin.lazy

/**
 * 親インスタンスに依存しないインスタンスを管理するProviderのクラス
 * [lazyInstance]で参照されるまで生成されないインスタンスを取得するゲッタ
 *
 */
abstract class IndependentProvider<T> : Provider<T>(){

    /**
     * Kotlin's default lazy is synchronized, so initInstance runs at most once, even across
     * threads.
     */
    final override val lazyInstance = lazy { initInstance() }

    protected abstract fun initInstance() : T

}
