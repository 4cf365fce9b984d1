/*
 * Shared base for Firebase access. It hands out the auth instance and database references, builds
 * each catalogue's comments path under "messages", and passes task failures to an optional error
 * callback.
 */
package com.fenvevo.fenvevo2.api

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import com.fenvevo.fenvevo2.di.PreferencesProvider

open class BaseFirebaseInteractor {

    val preferences: Preferences by PreferencesProvider()

    fun getMFirebaseAuth(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }

    fun getDatabase(): DatabaseReference = Firebase.database.reference

    val messagesReference: DatabaseReference
        get() = getDatabase().child("messages")

    /**
     * For catalogue "news" the path is messages/news/comments.
     */
    fun getCatalogueCommentsReference(catalogueName: String): DatabaseReference =
        messagesReference.child(catalogueName).child("comments")


    /**
     * Attaches a failure listener that forwards the exception to onError through handleOnError.
     * With no callback, the failure is dropped.
     */
    fun <TResult> Task<TResult>.addErrorListener(onError: ((Exception?) -> Unit)? = null) =
        addOnFailureListener { exception ->
            handleOnError(onError, exception)
        }

    fun handleOnError(onError: ((Exception?) -> Unit)? = null, exception: Exception?) {
        onError?.invoke(exception)
    }

}
