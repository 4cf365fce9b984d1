// Stand-in helper shared by the Firebase Database, Firestore and Storage stand-ins of this folder (Firebase is not
// served here): turns the app's objects into plain values (maps, lists, strings, numbers, booleans) and back, the way
// Firebase's class mapper does (fields, @Exclude on a getter or field leaves a property out), and delivers listener
// calls on the main thread as Firebase does.
package com.google.firebase

import android.os.Handler
import android.os.Looper
import com.google.firebase.database.Exclude
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal object FirebaseStandIn {

    private val gson = GsonBuilder().serializeNulls().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean = f.getAnnotation(Exclude::class.java) != null ||
                f.declaringClass.methods.any {
                    it.isAnnotationPresent(Exclude::class.java) && it.parameterTypes.isEmpty() &&
                            (it.name == "get" + f.name.replaceFirstChar { c -> c.uppercaseChar() } || it.name == "is" + f.name.replaceFirstChar { c -> c.uppercaseChar() })
                }

        override fun shouldSkipClass(clazz: Class<*>) = false
    }).create()

    /** An object as plain values: Map<String, Any?>, List<Any?>, String, Long, Double, Boolean or null. */
    fun toPlain(value: Any?): Any? = plain(gson.toJsonTree(value))

    private fun plain(e: JsonElement): Any? = when {
        e.isJsonNull -> null
        e is JsonObject -> e.entrySet().associateTo(LinkedHashMap<String, Any?>()) { it.key to plain(it.value) }
        e is JsonArray -> e.map { plain(it) }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> e.asNumber.toDouble().let { d ->
            if (d % 1.0 == 0.0 && Math.abs(d) < 9.0E15) e.asLong else d
        }
        else -> e.asString
    }

    /** Plain values as an object of the given type (a class or a generic type). */
    fun <T> fromPlain(value: Any?, type: Type): T? = if (value == null) null else gson.fromJson(gson.toJsonTree(value), type)

    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun onMain(block: () -> Unit) {
        main.post(block)
    }
}
