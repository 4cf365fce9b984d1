/*
 * Declares the nullable values kept in local storage, so callers depend on this interface rather
 * than on LocalStorage.
 */
package com.fenvevo.fenvevo2.data_model.preferences

import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.FenvevoUser

/**
 *
 * ローカルストレージ(SharedPreferences)にアクセスインターフェース。
 *
 * DI(Dependency Injection)で使用するためのインターフェースです。
 */
interface Preferences {

    var fenvevoUser: FenvevoUser?

    var authorizationType: AuthorizationType?

    var countEnterInApp: Int?

}
