/*
 * Adapts Firebase Realtime Database reads to RxJava. The two Single builders register a one-shot
 * listener, succeeding with the snapshot or failing with the DatabaseError converted by
 * toException(). The Observable builder instead keeps a live listener, so a query yields a stream
 * rather than one value.
 */
package com.fenvevo.fenvevo2.ext.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable
import io.reactivex.Single

fun Query.addListenerForSingleValueEventQuerySingle(): Single<DataSnapshot> {
    // Single.create defers the listener until subscription, so every subscriber triggers a
    // separate read.
    return Single.create { emitter ->
        addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                emitter.onError(error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                emitter.onSuccess(snapshot)
            }
        })
    }
}

/**
 * Matches the Query version; since DatabaseReference extends Query, either function works for
 * references.
 */
fun DatabaseReference.addListenerForSingleValueEventReferenceSingle(): Single<DataSnapshot> {
    return Single.create { emitter ->
        addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                emitter.onError(error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                emitter.onSuccess(snapshot)
            }
        })
    }
}

/**
 * Emits the current value, then every change; it never completes, and only onError ends it.
 * Disposing it removes the listener.
 */
fun Query.addListenerForEventReferenceObservable(): Observable<DataSnapshot> {
    return Observable.create { emitter ->
        val listener = addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                emitter.onError(error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                emitter.onNext(snapshot)
            }
        })
        // Removal uses the same listener instance registered above, which addValueEventListener
        // returns.
        emitter.setCancellable { removeEventListener(listener) }
    }
}
