/*
 * Creates one FirebaseStorageManager on first access and returns that same instance afterwards.
 */
package com.fenvevo.fenvevo2.di

import com.fenvevo.fenvevo2.api.FirebaseStorageManager

object FirebaseStorageManagerProvider : IndependentProvider<FirebaseStorageManager>() {
    override fun initInstance(): FirebaseStorageManager {
        return FirebaseStorageManager()
    }
}
