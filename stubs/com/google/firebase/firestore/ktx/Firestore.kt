// Stand-in for the Cloud Firestore Kotlin extensions (not served here).
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestoreSettings

fun firestoreSettings(init: FirebaseFirestoreSettings.Builder.() -> Unit): FirebaseFirestoreSettings =
        FirebaseFirestoreSettings.Builder().apply(init).build()
