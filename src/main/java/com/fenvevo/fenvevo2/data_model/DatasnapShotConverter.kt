/*
 * Extension functions that turn Firebase Realtime Database snapshots into the app's model objects.
 * Plain types are read through a class literal, and generic shapes such as lists through a
 * GenericTypeIndicator. Each one returns null when the snapshot holds no value.
 */
package com.fenvevo.fenvevo2.data_model

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator

fun DataSnapshot.toFirebaseUser(): FenvevoUser? {
    return this.getValue(FenvevoUser::class.java)
}

fun DataSnapshot.toFirebaseContribution(): ContributionEntity? {
    return this.getValue(ContributionEntity::class.java)
}

inline fun <reified T> DataSnapshot.toFirebaseGenericList(): ArrayList<T>? {
    // The empty anonymous subclass lets Firebase read the full generic list type, which a plain
    // class literal would erase.
    val t = object : GenericTypeIndicator<ArrayList<T>>() {

    }

    return this.getValue(t)
}

fun DataSnapshot.toFirebaseContributionEntityList(): ArrayList<FirebaseMessageEntity>? {
    val t = object : GenericTypeIndicator<ArrayList<FirebaseMessageEntity>>() {

    }

    return this.getValue(t)
}

fun DataSnapshot.toFirebaseContributionEntity(): ContributionEntity? {
    val t = object : GenericTypeIndicator<ContributionEntity>() {

    }

    return this.getValue(t)
}

// Firebase chat message response converter
fun DataSnapshot.toFirebaseMessageEntity(): FirebaseMessageEntity? {
    return this.getValue(FirebaseMessageEntity::class.java)
}

fun DataSnapshot.toFirebaseContainerMessageEntity(): ContainerFirebaseMessages? {
    return this.getValue(ContainerFirebaseMessages::class.java)
}
