// Stand-in for Cloud Firestore (not served here): one database kept in memory for the process. Documents hold plain
// values (see FirebaseStandIn); get / set / update / delete, whereEqualTo queries, batches that apply all or nothing,
// and document snapshot listeners (fired on the main thread at once and after each change) work on it.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseStandIn

class FirebaseFirestore private constructor() {

    /**
     * Kept but read by nothing here, so persistence changes nothing; in Firestore, persistence
     * keeps a local cache of documents.
     */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    private val documents = sortedMapOf<String, Map<String, Any?>>()
    private val listeners = mutableListOf<Pair<DocumentReference, EventListener<DocumentSnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun runBatch(batchFunction: WriteBatch.Function): Task<Void> =
            WriteBatch(this).also { batchFunction.apply(it) }.commit()

    internal fun read(path: String): Map<String, Any?>? = synchronized(this) { documents[path] }

    internal fun query(collection: String, filters: List<Pair<String, Any?>>) = synchronized(this) {
        documents.filter { (path, data) ->
            path.substringBeforeLast('/') == collection &&
                    filters.all { (field, value) -> data.containsKey(field) && data[field] == value }
        }
    }

    /** Applies all writes or, when one updates a missing document, none. Each write: new data, or null to delete. */
    internal fun write(writes: List<Pair<DocumentReference, (Map<String, Any?>?) -> Map<String, Any?>?>>): Task<Void> {
        val fired = synchronized(this) {
            val changed = mutableMapOf<String, Map<String, Any?>?>()
            for ((ref, change) in writes) {
                val before = if (changed.containsKey(ref.path)) changed[ref.path] else documents[ref.path]
                changed[ref.path] = try {
                    change(before)
                } catch (e: FirebaseFirestoreException) {
                    return Tasks.forException(e)
                }
            }
            changed.forEach { (path, data) -> if (data == null) documents.remove(path) else documents[path] = data }
            listeners.filter { changed.containsKey(it.first.path) }.map { it.second to it.first.snapshot() }
        }
        fired.forEach { (listener, snapshot) -> FirebaseStandIn.onMain { listener.onEvent(snapshot, null) } }
        return Tasks.forResult<Void>(null)
    }

    internal fun listen(ref: DocumentReference, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val snapshot = synchronized(this) {
            listeners.add(ref to listener)
            ref.snapshot()
        }
        FirebaseStandIn.onMain { listener.onEvent(snapshot, null) }
        // Removes every registration of this listener object, on any document, whereas Firestore's
        // remove ends only this one registration.
        return ListenerRegistration { synchronized(this) { listeners.removeAll { it.second === listener } } }
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

class FirebaseFirestoreSettings private constructor(val isPersistenceEnabled: Boolean) {
    class Builder {
        var isPersistenceEnabled = true

        fun build() = FirebaseFirestoreSettings(isPersistenceEnabled)
    }
}

open class Query internal constructor(
        internal val firestore: FirebaseFirestore,
        internal val collectionPath: String,
        private val filters: List<Pair<String, Any?>> = emptyList()
) {
    fun whereEqualTo(field: String, value: Any?): Query =
            Query(firestore, collectionPath, filters + (field to FirebaseStandIn.toPlain(value)))

    /**
     * The task is already complete when returned, whereas Firestore completes it later, once the
     * server or cache answers.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(firestore.query(collectionPath, filters).map { (path, data) ->
        QueryDocumentSnapshot(DocumentReference(firestore, path), data)
    }))
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String) = DocumentReference(firestore, "$collectionPath/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    val id: String
        get() = path.substringAfterLast('/')

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Any): Task<Void> = firestore.write(listOf(this to setting(data)))

    fun update(data: Map<String, Any?>): Task<Void> = firestore.write(listOf(this to updating(data)))

    fun delete(): Task<Void> = firestore.write(listOf(this to { _ -> null }))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = firestore.listen(this, listener)

    internal fun snapshot() = DocumentSnapshot(this, firestore.read(path))

    internal fun setting(data: Any): (Map<String, Any?>?) -> Map<String, Any?>? = { _ ->
        FirebaseStandIn.toPlain(data) as? Map<String, Any?> ?: throw IllegalArgumentException("Not a document: $data")
    }

    /** As in Firestore, an update of a document that does not exist fails. */
    internal fun updating(data: Map<String, Any?>): (Map<String, Any?>?) -> Map<String, Any?>? = { before ->
        before ?: throw FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)
        before + data.mapValues { FirebaseStandIn.toPlain(it.value) }
    }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path

    override fun hashCode() = path.hashCode()
}

open class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Map<String, Any?>?) {

    val id: String
        get() = reference.id

    fun exists() = data != null

    open fun <T : Any> toObject(valueType: Class<T>): T? = FirebaseStandIn.fromPlain(data, valueType)
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, data: Map<String, Any?>) :
        DocumentSnapshot(reference, data) {
    override fun <T : Any> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}

class QuerySnapshot internal constructor(val documents: List<QueryDocumentSnapshot>) {

    /** The stand-in holds the data itself, so nothing comes from a cache. */
    val metadata = SnapshotMetadata(false)

    /** A one-off read reports each matching document as added. */
    val documentChanges: List<DocumentChange>
        get() = documents.map { DocumentChange(DocumentChange.Type.ADDED, it) }
}

class SnapshotMetadata internal constructor(val isFromCache: Boolean)

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    /**
     * Only ADDED exists in this stub; Firestore's Type also has MODIFIED and REMOVED.
     */
    enum class Type { ADDED }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = mutableListOf<Pair<DocumentReference, (Map<String, Any?>?) -> Map<String, Any?>?>>()

    fun update(documentRef: DocumentReference, field: String, value: Any?) =
            apply { writes.add(documentRef to documentRef.updating(mapOf(field to value))) }

    fun delete(documentRef: DocumentReference) = apply { writes.add(documentRef to { _ -> null }) }

    fun commit(): Task<Void> = firestore.write(writes)

    fun interface Function {
        fun apply(batch: WriteBatch)
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(detailMessage: String, val code: Code) : FirebaseException(detailMessage) {
    /**
     * Only NOT_FOUND exists in this stub; Firestore's Code lists many more.
     */
    enum class Code { NOT_FOUND }
}
