/*
 * Callback wrappers that read a Firebase Realtime Database location or query once. Each registers
 * a one-shot ValueEventListener and passes either the snapshot to onSuccess or the DatabaseError,
 * converted with toException(), to onError. Either callback may be null, and that outcome is then
 * dropped.
 */
package com.fenvevo.fenvevo2.ext.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

fun DatabaseReference.addListenerForSingleValueEventReference(
        onSuccess: ((DataSnapshot) -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null
) {
    addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onCancelled(err: DatabaseError) {
            onError?.invoke(err.toException())
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            onSuccess?.invoke(snapshot)
        }
    })
}

/**
 * Same as the reference version; DatabaseReference extends Query, so this one covers both.
 */
fun Query.addListenerForSingleValueEventQuery(
        onSuccess: ((DataSnapshot) -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null
) {
    addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onCancelled(err: DatabaseError) {
            onError?.invoke(err.toException())
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            onSuccess?.invoke(snapshot)
        }
    })
}
