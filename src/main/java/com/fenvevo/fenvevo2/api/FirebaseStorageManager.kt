/*
 * Stores and removes a user's avatar in Firebase Storage at uploads/<accountId>/images/avatar.jpg.
 * pushAvatar uploads a file and then asks for its download URL. It saves that URL as the profile's
 * photoUrl through the Firestore manager and reports the URL or an exception through callbacks.
 * deleteUserAttachment deletes the same file, but only when the cached user has a photo URL.
 */
package com.fenvevo.fenvevo2.api

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.fenvevo.fenvevo2.data_model.preferences.Preferences
import com.fenvevo.fenvevo2.di.FirestoreManagerProvider
import com.fenvevo.fenvevo2.di.PreferencesProvider

class FirebaseStorageManager {

    internal val firestoreManager: FirestoreManager by FirestoreManagerProvider()

    private val preferences: Preferences by PreferencesProvider()

    private val storageReference = Firebase.storage.reference.child("uploads")

    fun pushAvatar(
        uri: Uri,
        onSuccess: ((url: String) -> Unit)? = null,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // When no user or account id is cached, nothing is uploaded and neither callback runs.
        preferences.fenvevoUser?.accountId?.let { accountId ->
            val fileReference =
                storageReference.child(accountId + "/" + "images" + "/" + "avatar.jpg")

            val uploadTask = fileReference.putFile(uri)

            uploadTask
                .addOnCompleteListener {
                    // Runs once the upload has ended, whether it succeeded or failed. A failed
                    // upload rethrows its exception, so the download-URL step fails with it.
                    uploadTask
                        .continueWithTask { task ->
                            if (!task.isSuccessful) {
                                task.exception?.let {
                                    throw it
                                }
                            }

                            fileReference.downloadUrl
                        }
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val downloadUri = task.result

                                val url = downloadUri.toString()

                                // onSuccess gets the URL only after the profile field has been
                                // written. A failed write goes to onError.
                                firestoreManager.updateMyProfileField(
                                    "photoUrl", url,
                                    onSuccess = {
                                        onSuccess?.invoke(url)
                                    },
                                    onError = onError
                                )

                            } else if (uploadTask.isSuccessful) {
                                // Only a failed URL lookup after a successful upload is reported
                                // here. Upload failures reach onError through the failure listener
                                // attached below.
                                handleOnError(onError, task.exception)
                            }
                        }
                }.addErrorListener(onError)
        }
    }


    fun deleteUserAttachment(
        accountId: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null,
    ) {
        val currentUser = preferences.fenvevoUser

        // When the cached user has no photo URL, success is reported without touching storage. The
        // path uses the accountId argument, not the cached user's id.
        if (currentUser?.photoUrl != null) {
            val fileReference =
                storageReference.child(accountId + "/" + "images" + "/" + "avatar.jpg")

            fileReference
                .delete()
                .addOnSuccessListener {
                    onSuccess?.invoke()
                }
                .addOnFailureListener {
                    onError?.invoke(it)
                }
        } else {
            onSuccess?.invoke()
        }
    }

    internal fun handleOnError(onError: ((Exception?) -> Unit)? = null, exception: Exception?) {
        onError?.invoke(exception)
    }


    private fun <TResult> Task<TResult>.addErrorListener(onError: ((Exception?) -> Unit)? = null) =
        addOnFailureListener { exception ->
            handleOnError(onError, exception)
        }
}
