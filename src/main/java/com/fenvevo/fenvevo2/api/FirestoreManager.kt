/*
 * Wraps Firebase Auth and Firestore for the account lifecycle: password reset, sign-in and
 * sign-up, profile loading or creation, profile field updates, claiming contributions, logout and
 * account deletion. Every sign-in path ends in fetchOrCreateUser, which stores the authorization
 * type and then always downloads the user's document from the "users" collection, creating it if
 * it is missing. successFetchUser then caches the profile both in memory (currentUser) and in
 * preferences. The signed-in user's document reference is cached lazily in myProfileReferences and
 * cleared by logoutUser and deleteInDatabase. Results come back through optional callbacks, or
 * through a Completable for the deletion flows.
 */
package com.fenvevo.fenvevo2.api

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestoreSettings
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.ContributionEntity
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.di.ContextProvider
import com.fenvevo.fenvevo2.di.FirebaseStorageManagerProvider
import com.fenvevo.fenvevo2.di.PreferencesProvider
import io.reactivex.Completable

/**
 * Class to manage Firebase Auth and Firebase Firestore
 */
class FirestoreManager {
    private val preferences by PreferencesProvider()
    private val firebaseStorageManager by FirebaseStorageManagerProvider()
    /**
     * Assigned in init with offline persistence turned on, so query results may come from the
     * local cache; findContributionModel checks for that case.
     */
    private val database: FirebaseFirestore
    private val context by ContextProvider()

    /**
     * Current user
     */
    private var currentUser: FenvevoUser? = null
        set(mutableHashMap) {
            field = mutableHashMap
        }

    init {
        database = FirebaseFirestore.getInstance()
        // Firestore only accepts settings before the instance is used for anything else, which is
        // why this runs in init, before any collection is read.
        database.firestoreSettings = firestoreSettings {
            isPersistenceEnabled = true
        }
    }

    /**
     * Read again from the singleton on each access, so it always reflects the current sign-in
     * state.
     */
    private val firebaseAuth: FirebaseAuth
        get() = FirebaseAuth.getInstance()

    /**
     * Get users reference
     */
    private val usersReference: CollectionReference
        get() = database.collection("users")

    /**
     * Get contributions reference
     */
    private val contributionsReference: CollectionReference
        get() = database.collection("realContributions")

    /**
     * Starts the password recovery service
     */
    fun recoveryEmail(email: String, onSuccess: (() -> Unit)? = null, onError: ((Exception?) -> Unit)? = null) {
        // Either callback may be null; on failure the task's exception, which may itself be null,
        // is passed through.
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener {
            if (it.isSuccessful) {
                onSuccess?.invoke()
            } else {
                onError?.invoke(it.exception)
            }
        }
    }

    /**
     * Starts the login service using authentication credentials
     */
    fun signInWithCredentials(credential: AuthCredential, authorizationType: AuthorizationType, onSuccess: ((FenvevoUser?) -> Unit)? = null, onError: ((Exception?) -> Unit)? = null) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener {
            // Profile loading runs only if Firebase reports a current user after a successful
            // sign-in; otherwise neither callback is called.
            if (it.isSuccessful) {
                val firebaseUser = firebaseAuth.currentUser
                firebaseUser?.run { fetchOrCreateUser(firebaseUser, authorizationType, onSuccess, onError) }
            } else {
                onError?.invoke(it.exception)
            }
        }
    }

    /**
     * Reauthenticate the current user with the given credential.
     * @param credential Credential object
     * @param onSuccess Success callback
     * @param onError Error callback
     */
    fun reauthenticateWithCredentials(credential: AuthCredential, onSuccess: () -> Unit, onError: ((Exception?) -> Unit)? = null) {
        val firebaseUser = firebaseAuth.currentUser
        if (firebaseUser != null) {
            // If a task is returned, the trailing let returns right after the listener is
            // attached. Execution only reaches the "User not auth" error below when there is no
            // signed-in user or reauthenticate returned null.
            firebaseUser.reauthenticate(credential)?.addOnCompleteListener {
                if (it.isSuccessful) {
                    onSuccess.invoke()
                } else {
                    onError?.invoke(it.exception)
                }
            }?.let { return }
        }
        onError?.invoke(Exception("User not auth"))
    }

    /**
     * Remove user completely from Firebase Storage, Firebase Auth and Firestore (see [deleteInDatabase])
     */
    fun fullRemoveAccount(): Completable {
        // The steps are chained in order: storage attachments are removed first, then the Auth
        // account, then the Firestore data via deleteInDatabase. Any step's failure ends the
        // Completable with an error. Without a cached profile, the account id falls back to an
        // empty string.
        return Completable.create { emitter ->
            val userAccountId = preferences.fenvevoUser?.accountId ?: ""
            firebaseStorageManager.deleteUserAttachment(userAccountId, {
                // With no signed-in user this expression is null, no listeners are attached, and
                // the emitter is never signalled.
                firebaseAuth.currentUser?.delete()
                        ?.addOnSuccessListener {
                            deleteInDatabase(userAccountId).subscribe({
                                emitter.onComplete()
                            }, {
                                emitter.onError(it)
                            })
                        }?.addOnFailureListener {
                            emitter.onError(it)
                        }
            }, {
                emitter.onError(Exception(it))
            })
            // Runs synchronously right after the storage call is started, so the cached profile is
            // gone before any of the asynchronous deletion steps finish.
            preferences.fenvevoUser = null
        }

    }

    /**
     * Create user with Email and Password
     * @param email user email
     * @param password user password
     * @param onSuccess Success callback
     * @param onError Error callback
     */
    fun createUserWithEmailAndPassword(email: String, password: String, onSuccess: ((FenvevoUser?) -> Unit)?, onError: ((Exception?) -> Unit)?) {
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener {
            if (it.isSuccessful) {
                val firebaseUser = firebaseAuth.currentUser
                // Email sign-up is recorded as AuthorizationType.EMAIL, and the new user's profile
                // document is created by the force-download path.
                firebaseUser?.run { fetchOrCreateUser(firebaseUser, AuthorizationType.EMAIL, onSuccess, onError) }
            } else {
                handleOnError(onError, it.exception)
            }
        }
    }

    /**
     * Login user with Email and Password
     * @param email user email
     * @param password user password
     * @param onSuccess Success callback
     * @param onError Error callback
     */
    fun signInWithEmailAndPassword(email: String, password: String, onSuccess: ((FenvevoUser?) -> Unit)?, onError: ((Exception?) -> Unit)?) {
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener {
            if (it.isSuccessful) {
                val firebaseUser = firebaseAuth.currentUser
                firebaseUser?.run { fetchOrCreateUser(firebaseUser, AuthorizationType.EMAIL, onSuccess, onError) }
            } else {
                handleOnError(onError, it.exception)
            }
        }
    }

    /**
     * Fetch or create user data from Firebase Firestore
     */
    private fun fetchOrCreateUser(firebaseUser: FirebaseUser, authorizationType: AuthorizationType, onSuccess: ((FenvevoUser?) -> Unit)?, onError: ((Exception?) -> Unit)?) {
        // Saved before the download starts, so it is kept even if loading the profile fails.
        preferences.authorizationType = authorizationType
        getUserProfileForceDownload(firebaseUser, true, onSuccess, onError)
    }

    /**
     * Return [FenvevoUser] from preference storage
     */
    fun getUserProfile(): FenvevoUser? {
        // Reads only the locally cached copy; it does not touch the network and is null after
        // logout or account removal.
        return preferences.fenvevoUser
    }

    /**
     * Return [FenvevoUser] from Firebase Firestore
     */
    fun getUserProfileForceDownload(forceDownload: Boolean, onFetchUser: ((FenvevoUser?) -> Unit)?, onError: ((Exception?) -> Unit)?) {
        firebaseAuth.currentUser?.let {
            // Public entry point: resolves the signed-in Firebase user and reports "User not auth"
            // when there is none.
            getUserProfileForceDownload(it, forceDownload, onFetchUser, onError)
        } ?: onError?.invoke(Exception("User not auth"))
    }

    /**
     * Update [FenvevoUser] field value
     */
    fun updateMyProfileField(fieldName: String, fieldValue: Any?, onSuccess: (() -> Unit)? = null, onError: ((Exception?) -> Unit)? = null) {
        // The reference is null when nobody is signed in, in which case the error callback
        // receives "Error get Profile".
        getMyProfileReference()?.let { updateFirebaseField(fieldName, fieldValue, it, onSuccess, onError) }
                ?: onError?.invoke(Exception("Error get Profile"))
    }

    /**
     * Get [FenvevoUser] reference
     */
    fun getMyProfileReference(): DocumentReference? {
        // Cached once and not tied to a uid, so the cache must be cleared on logout or deletion.
        // If nobody is signed in yet, it stays null and is resolved again on the next call.
        if (myProfileReferences == null) {
            val firebaseUser = firebaseAuth.currentUser
            if (firebaseUser != null) {
                myProfileReferences = usersReference.document(firebaseUser.uid)
            }
        }
        return myProfileReferences
    }

    fun getProfileReference(uid: String): DocumentReference? {
        // Always builds a reference to users/<uid>, even though the return type is nullable.
        return usersReference.document(uid)
    }

    private var myProfileReferences: DocumentReference? = null

    /**
     * Update Firebase field
     * @param fieldName field name to update
     * @param fieldValue field value
     * @param docRef [DocumentReference] reference
     */
    private fun updateFirebaseField(fieldName: String, fieldValue: Any?, docRef: DocumentReference, onSuccess: (() -> Unit)? = null, onError: ((Exception?) -> Unit)? = null) {
        // Firestore's update writes only the named field and fails if the document does not exist,
        // so this cannot create a profile.
        docRef.update(hashMapOf(Pair(fieldName, fieldValue)))
                .addOnSuccessListener { onSuccess?.invoke() }
                .addOnFailureListener { onError?.invoke(it) }
    }

    /**
     * Return [FenvevoUser] from Firebase Firestore.
     * @param firebaseUser Current FirebaseUser
     */
    private fun getUserProfileForceDownload(firebaseUser: FirebaseUser, forceDownload: Boolean, onFetchUser: ((FenvevoUser?) -> Unit)?, onError: ((Exception?) -> Unit)?) {
        // The in-memory user is reused only when a download is not forced; fetchOrCreateUser
        // always forces one.
        if (!forceDownload && currentUser != null) {
            currentUser?.let { successFetchUser(it, onFetchUser) }
        } else {
            val reference = usersReference.document(firebaseUser.uid)
            reference.get().addOnSuccessListener { snapshot ->
                if (snapshot.exists()) {
                    // A mapping failure goes to onError and stops this listener, so no default
                    // profile is written over the existing document.
                    val user = try { snapshot.toObject(FenvevoUser::class.java) } catch (e: Exception) { onError?.invoke(e); return@addOnSuccessListener }
                    user?.let {
                        successFetchUser(it, onFetchUser)
                    }
                } else {
                    val displayName = firebaseUser.displayName
                    // Prefers a non-empty email, then the phone number, then an empty string; for
                    // example, a phone-only account stores its phone number here.
                    val email = if (!firebaseUser.email.isNullOrEmpty()) firebaseUser.email!! else firebaseUser.phoneNumber
                            ?: ""
                    // The photo URL goes through a string template, so an account without a photo
                    // stores the text "null".
                    val fenvevoUser = FenvevoUser(
                            "${firebaseUser.photoUrl}",
                            displayName,
                            email,
                            accountId = firebaseUser.uid)
                    // The new profile is cached and returned only after the write to Firestore
                    // succeeds.
                    reference.set(fenvevoUser).addOnCompleteListener {
                        if (it.isSuccessful) {
                            successFetchUser(fenvevoUser, onFetchUser)
                        } else {
                            onError?.invoke(it.exception)
                        }
                    }
                }
            }.addOnFailureListener { onError?.invoke(it) }
        }
    }

    /**
     * Find a contributionEntity inside the Firebase database
     */
    fun findContributionModel(contributionEntity: ContributionEntity, onSuccess: () -> Unit, onError: (Exception) -> Unit): Task<QuerySnapshot> {
        var builderQuery: Query
        // With a contributionId, each of name, email and phone number is added as an extra filter
        // only when it is non-empty. For example, id "A1" with only an email set gives
        // contributionId == "A1" and email == that email.
        if (!contributionEntity.contributionId.isNullOrEmpty()) {
            builderQuery = contributionsReference.whereEqualTo("contributionId", contributionEntity.contributionId)
            if (!contributionEntity.name.isNullOrEmpty()) {
                contributionEntity.name?.let {
                    builderQuery = builderQuery.whereEqualTo("name", it)
                }
            }
            if (!contributionEntity.email.isNullOrEmpty()) {
                contributionEntity.email?.let {
                    builderQuery = builderQuery.whereEqualTo("email", contributionEntity.email)

                }
            }
            if (!contributionEntity.phoneNumber.isNullOrEmpty()) {
                contributionEntity.phoneNumber?.let {
                    builderQuery = builderQuery.whereEqualTo("phoneNumber", contributionEntity.phoneNumber)
                }
            }
        } else {
            // Without an id, all three fields are matched exactly, including null values, so each
            // field left null must also be null in the stored document.
            builderQuery = contributionsReference.whereEqualTo("name", contributionEntity.name)
                    .whereEqualTo("email", contributionEntity.email)
                    .whereEqualTo("phoneNumber", contributionEntity.phoneNumber)
        }

        return builderQuery.get().addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            // Results served from the offline cache are rejected, so a contribution is only
            // claimed against server data.
            if (task.result?.metadata?.isFromCache == true) {
                onError.invoke(Exception(context.getString(R.string.contribution_offline)))
            } else {
                val contributionResult = task.result?.documentChanges?.firstOrNull()?.document
                if (contributionResult != null) {
                    try {
                        val entityFromFirebase = contributionResult.toObject(ContributionEntity::class.java)
                        // A non-empty userId means the contribution already belongs to an account.
                        if (!entityFromFirebase.userId.isNullOrEmpty()) {
                            onError.invoke(Exception(context.getString(R.string.contribution_not_empty)))
                        } else {
                            // Without a cached profile, the contribution is not linked, yet
                            // onSuccess is still called.
                            val fenvevoUser = getUserProfile()
                            if (fenvevoUser != null) {
                                val contributionId = entityFromFirebase.contributionId ?: ""
                                // The check keeps the same id from being added twice. The whole
                                // contributions list is then written back to the profile document.
                                if (!fenvevoUser.contributions.contains(contributionId)) {
                                    fenvevoUser.contributions.add(contributionId)
                                    updateMyProfileField("contributions", fenvevoUser.contributions)
                                }
                                // Marks the contribution as owned by this account. Neither this
                                // write nor the profile update reports its result to the caller.
                                updateFirebaseField("userId", fenvevoUser.accountId, contributionResult.reference)
                            }
                            onSuccess.invoke()
                        }
                    } catch (e: Exception) {
                        onError.invoke(e)
                    }
                } else {
                    onError.invoke(Exception(context.getString(R.string.contribution_not_found)))
                }
            }
        }.addOnFailureListener {
            onError.invoke(it)
        }
    }

    /**
     * Remove contribution id from [FenvevoUser] contributions field
     * @param contributionId contributionId to remove from user profile
     */
    fun removeContributionId(contributionId: String) {
        // Does nothing when there is no cached profile. Otherwise the id is removed from the
        // profile's list, and the first contribution with that id has its userId cleared.
        preferences.fenvevoUser?.let {
            it.contributions.remove(contributionId)
            updateMyProfileField("contributions", it.contributions)
            val documentWithId = contributionsReference.whereEqualTo("contributionId", contributionId)
            documentWithId.get().addOnCompleteListener { querySnapshot ->
                if (!querySnapshot.isSuccessful) return@addOnCompleteListener
                querySnapshot.result?.documentChanges?.firstOrNull()?.document?.let { snapshot ->
                    updateFirebaseField("userId", null, snapshot.reference)
                }
            }
        }
    }


    /**
     * Logout from Firebase
     */
    fun logoutUser() {
        // Clears the Auth session, the cached profile and the cached reference; currentUser in
        // memory is left as it was.
        firebaseAuth.signOut()
        preferences.fenvevoUser = null
        myProfileReferences = null
    }

    /**
     * Remove user only from database
     */
    fun deleteInDatabase(accountId: String): Completable {
        // Cleared as soon as this method is called, before the returned Completable is subscribed
        // to.
        myProfileReferences = null
        return Completable.create { emitter ->
            contributionsReference.whereEqualTo("userId", accountId).get()
                    .addOnCompleteListener {
                        if (!it.isSuccessful) return@addOnCompleteListener
                        // A single batch clears userId on every contribution owned by this account
                        // and deletes the profile document, so either all of these writes apply or
                        // none do.
                        database.runBatch { batch ->
                            it.result?.documentChanges?.forEach { documentSnapshot ->
                                batch.update(documentSnapshot.document.reference, "userId", null)
                            }
                            getProfileReference(accountId)?.let {
                                batch.delete(it)
                            }
                        }.addOnSuccessListener {
                            emitter.onComplete()
                        }.addOnFailureListener {
                            emitter.onError(it)
                        }
                    }.addOnFailureListener {
                        emitter.onError(it)
                    }
        }
    }

    /**
     * Success callback for User Fetch
     */
    private fun successFetchUser(user: FenvevoUser, onSuccess: ((FenvevoUser?) -> Unit)? = null) {
        // The profile is cached in memory and in preferences before the callback runs, so the
        // callback can rely on getUserProfile.
        currentUser = user
        preferences.fenvevoUser = user
        onSuccess?.invoke(user)
    }

    /**
     * Callback for error
     */
    private fun handleOnError(onError: ((Exception?) -> Unit)? = null, exception: Exception?) {
        onError?.invoke(exception)
    }

    /**
     * Helper function to add failure listener on Firebase Task
     */
    private fun <TResult> Task<TResult>.addErrorListener(onError: ((Exception?) -> Unit)? = null): Task<TResult> {
        // Adds a failure listener that goes through handleOnError and returns the same task, so
        // calls can be chained.
        this.addOnFailureListener {
            handleOnError(onError, it)
        }
        return this
    }
}
