// Stand-in for Cloud Storage for Firebase (not served here): the stored objects are files under the app's cache
// directory (cacheDir/firebase-storage/<path>); putFile copies the file in, downloadUrl gives the file's URI, delete
// removes it. A missing object fails as in Cloud Storage.
package com.google.firebase.storage

import android.app.ActivityThread
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.io.File

class FirebaseStorage private constructor() {

    internal val root: File
        get() = File(ActivityThread.currentApplication().cacheDir, "firebase-storage")

    val reference: StorageReference
        get() = StorageReference(this, "")

    companion object {
        private val shared by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, val path: String) {

    private val file: File
        get() = File(storage.root, path)

    fun child(pathString: String) = StorageReference(storage, "$path/$pathString".split('/').filter { it.isNotEmpty() }.joinToString("/"))

    /**
     * Copies the whole file before returning an already finished plain Task, whereas Firebase
     * returns an UploadTask that runs in the background.
     */
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = try {
        val input = ActivityThread.currentApplication().contentResolver.openInputStream(uri)
                ?: throw StorageException("Cannot read $uri")
        file.parentFile?.mkdirs()
        val bytes = input.use { source -> file.outputStream().use { source.copyTo(it) } }
        Tasks.forResult(UploadTask.TaskSnapshot(this, bytes))
    } catch (e: Exception) {
        Tasks.forException(e as? StorageException ?: StorageException(e.toString()))
    }

    /**
     * Gives a file URI under the cache directory, whereas Cloud Storage gives an HTTPS download
     * URL.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(notFound())

    fun delete(): Task<Void> = if (file.delete()) Tasks.forResult<Void>(null) else Tasks.forException(notFound())

    private fun notFound() = StorageException("Object does not exist at location: $path")
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val storage: StorageReference, val bytesTransferred: Long)
}

class StorageException internal constructor(message: String) : FirebaseException(message)
