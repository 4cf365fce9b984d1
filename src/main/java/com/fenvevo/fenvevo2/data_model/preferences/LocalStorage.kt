/*
 * Persists a user, an authorization type and an entry count in one private SharedPreferences file,
 * each saved as a JSON string. The delegate turns every property read into a parse of that string
 * and every write into a serialize-and-save.
 */
package com.fenvevo.fenvevo2.data_model.preferences

import android.content.Context
import android.content.SharedPreferences
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.ext.data.mapper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * ローカルストレージ管理クラス。
 *
 * Preferences インターフェースの実装クラス。
 *
 * SharedPreferencesからデータの取得/保存を行う。
 *
 */
class LocalStorage(context: Context) : Preferences {
    /**
     * Opened lazily on first property access, so constructing LocalStorage does not read disk; all
     * three properties share this one file.
     */
    private val sharedPrefs: SharedPreferences by lazy {
        context.getSharedPreferences("sharedprefs", Context.MODE_PRIVATE)
    }

    /**
     * Stored under the key "firebaseUser", not the property name, so renaming the property keeps
     * existing saved data readable.
     */
    override var fenvevoUser: FenvevoUser? by sharedPrefs.delegate(key = "firebaseUser")

    override var authorizationType: AuthorizationType? by sharedPrefs.delegate(key = "authorizationType")

    override var countEnterInApp: Int? by sharedPrefs.delegate(key = "countEnterInApp")

    /**
     * 値をJSON文字列としてSharedPreferencesに保存するデリゲート。
     * キー未指定時はプロパティ名をキーとし、読み込みに失敗した場合は[default]を返す。
     */
    private inline fun <reified T : Any> SharedPreferences.delegate(
        default: T? = null,
        key: String? = null
    ): ReadWriteProperty<Any, T?> = object : ReadWriteProperty<Any, T?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T? {
            var value = default
            try {
                // Any exception during reading or parsing is printed and swallowed, and the getter
                // returns default, which is null for all three properties here.
                value = mapper.fromJson(getString(key ?: property.name, null), T::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return value
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            // apply() makes the change visible in memory immediately and writes it to disk
            // asynchronously.
            edit().putString(key ?: property.name, mapper.toJson(value)).apply()
        }
    }

}
