// Stand-in for Firebase Realtime Database (not served here): one database kept in memory for the process. Values are
// stored as a tree of plain values (see FirebaseStandIn); references, orderByChild/equalTo queries, value listeners
// (fired on the main thread at once and after each change at or under their place), updateChildren and transactions
// (run at once under the database's lock) work on it.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseStandIn
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.TreeMap

class FirebaseDatabase private constructor() {

    private var root: Any? = null
    private val listeners = mutableListOf<Pair<Query, ValueEventListener>>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    internal fun read(path: List<String>): Any? = synchronized(this) {
        path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }
    }

    internal fun write(values: Map<List<String>, Any?>) {
        val fired = synchronized(this) {
            values.forEach { (path, value) -> root = put(root, path, store(FirebaseStandIn.toPlain(value))) }
            listeners.filter { (query, _) -> values.keys.any { related(query.path, it) } }
                    .map { (query, listener) -> listener to query.snapshot() }
        }
        fired.forEach { (listener, snapshot) -> FirebaseStandIn.onMain { listener.onDataChange(snapshot) } }
    }

    internal fun transaction(path: List<String>, handler: Transaction.Handler) {
        val committed = synchronized(this) {
            handler.doTransaction(MutableData(read(path), path, LinkedHashMap())).data?.also { write(it.writes) } != null
        }
        // onComplete runs here on the calling thread right after a single doTransaction call,
        // while the service may call doTransaction more than once off the main thread and delivers
        // onComplete on the main thread.
        handler.onComplete(null, committed, DataSnapshot(DatabaseReference(this, path), read(path)))
    }

    internal fun listen(query: Query, listener: ValueEventListener, once: Boolean) {
        val snapshot = synchronized(this) {
            if (!once) listeners.add(query to listener)
            query.snapshot()
        }
        FirebaseStandIn.onMain { listener.onDataChange(snapshot) }
    }

    internal fun stopListening(listener: ValueEventListener) = synchronized(this) {
        listeners.removeAll { it.second == listener }
    }

    private fun related(a: List<String>, b: List<String>) = a.zip(b).all { it.first == it.second }

    /** Copy on write, so that a snapshot once handed out never changes. Empty nodes vanish as in Firebase. */
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = newNode()
        (node as? Map<String, Any?>)?.let { map.putAll(it) }
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** Lists are kept as nodes keyed "0", "1"...; null values are not kept. */
    private fun store(value: Any?): Any? = when (value) {
        is Map<*, *> -> newNode().apply { value.forEach { (k, v) -> store(v)?.let { put(k.toString(), it) } } }.ifEmpty { null }
        is List<*> -> store(value.withIndex().associate { it.index.toString() to it.value })
        else -> value
    }

    companion object {
        /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
        internal val KEY_ORDER = compareBy<String>({ it.toIntOrNull() == null }, { it.toIntOrNull() }, { it })

        internal fun newNode() = TreeMap<String, Any?>(KEY_ORDER)

        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared
    }
}

open class Query internal constructor(
        internal val db: FirebaseDatabase,
        internal val path: List<String>,
        private val orderBy: List<String>? = null,
        private val equal: Any? = null,
        private val filtered: Boolean = false
) {
    fun orderByChild(path: String): Query = Query(db, this.path, path.split('/'))

    /**
     * Only a String overload exists in this stub, so a child stored as a number or boolean never
     * matches; the service also offers equalTo for numbers and booleans.
     */
    fun equalTo(value: String?): Query = Query(db, path, orderBy, value, true)

    val ref: DatabaseReference
        get() = DatabaseReference(db, path)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener =
            listener.also { db.listen(this, it, false) }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listen(this, listener, true)

    fun removeEventListener(listener: ValueEventListener) {
        // The listener is dropped from every query it was added to, while the service removes it
        // only from this query.
        db.stopListening(listener)
    }

    internal fun snapshot(): DataSnapshot {
        val value = db.read(path)
        if (orderBy == null || value !is Map<*, *>) return DataSnapshot(ref, value)
        val childValue = { node: Any? -> orderBy.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) } }
        val ordered = value.entries
                .filter { !filtered || childValue(it.value) == equal }
                .sortedWith(compareBy({ rank(childValue(it.value)) }, { sortable(childValue(it.value)) }))
        return DataSnapshot(ref, ordered.associateTo(LinkedHashMap()) { it.key.toString() to it.value }.ifEmpty { null })
    }

    /** Firebase's order of child values: missing, false, true, numbers, strings, objects. */
    private fun rank(v: Any?) = when (v) {
        null -> 0
        false -> 1
        true -> 2
        is Number -> 3
        is String -> 4
        else -> 5
    }

    private fun sortable(v: Any?): Comparable<*>? = when (v) {
        is Number -> v.toDouble()
        is String -> v
        else -> null
    }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {

    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() })

    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        db.write(update.mapKeys { path + it.key.split('/').filter { k -> k.isNotEmpty() } })
        return Tasks.forResult<Void>(null)
    }

    fun runTransaction(handler: Transaction.Handler) = db.transaction(path, handler)

    /**
     * The service's toString gives the full URL of the location; this stub gives only the path
     * behind a fixed prefix, which also shows in conversion errors.
     */
    override fun toString() = "stand-in:/" + path.joinToString("/")
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val value: Any?) {

    val key: String?
        get() = ref.key

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { DataSnapshot(ref.child(it.key.toString()), it.value) } ?: emptyList()

    fun exists() = value != null

    fun getValue(): Any? = asValue(value)

    fun <T> getValue(valueType: Class<T>): T? = convert(valueType)

    fun <T> getValue(t: GenericTypeIndicator<T>): T? = convert(t.type)

    private fun <T> convert(type: Type): T? = try {
        FirebaseStandIn.fromPlain(asValue(value), type)
    } catch (e: RuntimeException) {
        throw DatabaseException("Failed to convert value at $ref to $type", e)
    }

    /** As Firebase reads it: a node whose keys are mostly the integers 0..n reads as a list (gaps are null). */
    private fun asValue(v: Any?): Any? {
        if (v !is Map<*, *>) return v
        val indexes = v.keys.map { it.toString().toIntOrNull() ?: -1 }
        val max = indexes.maxOrNull() ?: -1
        if (indexes.all { it >= 0 } && 2 * v.size > max + 1) {
            return (0..max).map { asValue(v[it.toString()]) }
        }
        return v.entries.associate { it.key.toString() to asValue(it.value) }
    }
}

class Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result

        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val data: MutableData?)

    companion object {
        @JvmStatic
        fun success(resultData: MutableData) = Result(resultData)
    }
}

/** The data a transaction sees; values set on it are kept in writes (by path) until the transaction ends. */
class MutableData internal constructor(
        private val current: Any?,
        private val path: List<String>,
        internal val writes: MutableMap<List<String>, Any?>
) {
    val key: String?
        get() = path.lastOrNull()

    val children: Iterable<MutableData>
        get() = (current as? Map<*, *>)?.map { MutableData(it.value, path + it.key.toString(), writes) } ?: emptyList()

    fun child(pathString: String): MutableData {
        val keys = pathString.split('/').filter { it.isNotEmpty() }
        return MutableData(keys.fold(current) { node, key -> (node as? Map<*, *>)?.get(key) }, path + keys, writes)
    }

    var value: Any?
        get() = if (path in writes) writes[path] else current
        set(value) {
            writes[path] = value
        }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    /**
     * No code of this database ever calls onCancelled, which the service uses when a read is
     * refused.
     */
    fun onCancelled(error: DatabaseError)
}

class DatabaseError internal constructor(val code: Int, val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException internal constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/** The type argument of an anonymous subclass tells getValue the full generic type to build. */
abstract class GenericTypeIndicator<T> {
    internal val type: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
