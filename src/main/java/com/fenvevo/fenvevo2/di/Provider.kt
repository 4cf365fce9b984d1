/*
 * Base class for every provider. Calling the object, as in Provider(), returns its Lazy, and
 * .value on that Lazy builds or fetches the instance.
 */
package com.fenvevo.fenvevo2.di

import kotlin.Lazy

/**
 * 必ず初期化されるインスタンスを管理するクラス
 */
abstract class Provider<T> {

    protected abstract val lazyInstance: Lazy<T>

    operator fun invoke() : Lazy<T> {
        return lazyInstance
    }

}
