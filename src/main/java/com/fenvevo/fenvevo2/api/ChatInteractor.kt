package com.fenvevo.fenvevo2.api

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import com.fenvevo.fenvevo2.data_model.toFirebaseMessageEntity
import com.fenvevo.fenvevo2.ext.firebase.addListenerForEventReferenceObservable
import com.fenvevo.fenvevo2.ext.firebase.addListenerForSingleValueEventReferenceSingle
import io.reactivex.Completable
import io.reactivex.Observable

class ChatInteractor : BaseFirebaseInteractor() {

    val storageReference = Firebase.storage.reference.child("uploads")


    fun observeCatalogueChat(chatIndex: String): Observable<List<FirebaseMessageEntity>> =
        messagesReference
            .orderByChild("chatIndex")
            .equalTo(chatIndex)
            .addListenerForEventReferenceObservable()
            .map { it.toListMessages() }


    /**
     * Reads all messages once, then writes. Three parsed messages give the new key "3" at least.
     */
    fun pushComment(messageEntity: FirebaseMessageEntity): Completable {

        // The current number of messages is the lowest key the new one may take.
        return messagesReference
            .addListenerForSingleValueEventReferenceSingle()
            .map { it.toListMessages() }
            .flatMapCompletable { messages ->
                pushCommentCompletable(messages.size.toLong(), messageEntity)
            }
    }


    /**
     * A transaction writes only one unused key above every existing key and leaves other messages
     * untouched. Completes on success and errors with the Firebase failure.
     */
    private fun pushCommentCompletable(
        lastIndexPlusOne: Long,
        message: FirebaseMessageEntity
    ) = Completable.create { emitter ->
        messagesReference.runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                val maxKey = currentData.children
                    .mapNotNull { it.key?.toLongOrNull() }
                    .fold(-1L) { acc, key -> maxOf(acc, key) }
                val next = maxOf(lastIndexPlusOne, maxKey + 1)
                currentData.child(next.toString()).value = message
                return Transaction.success(currentData)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
                if (error != null) emitter.onError(error.toException()) else emitter.onComplete()
            }
        })

    }

    /**
     * Gives an empty list when the snapshot holds no data. Otherwise it
     * keeps each child that parses, tagged with its key.
     */
    fun DataSnapshot.toListMessages(): MutableList<FirebaseMessageEntity> {
        var messages: MutableList<FirebaseMessageEntity> = mutableListOf()

        if (children.count() == 0) {
            messages = mutableListOf()
        }

        if (!exists()) {
            messages = mutableListOf()
        } else {
            for (detailSnapshot in children) {
                // A non-numeric key leaves indexInDatabase null instead of throwing.
                val index = detailSnapshot.key?.toLongOrNull()
                detailSnapshot.toFirebaseMessageEntity()
                    ?.apply { indexInDatabase = index }
                    ?.let { messages.add(it) }
            }
        }

        return messages
    }

}
