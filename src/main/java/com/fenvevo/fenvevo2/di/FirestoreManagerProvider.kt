/*
 * Creates one FirestoreManager on first access, then reuses it.
 */
package com.fenvevo.fenvevo2.di

import com.fenvevo.fenvevo2.api.FirestoreManager

object FirestoreManagerProvider : IndependentProvider<FirestoreManager>() {
    override fun initInstance(): FirestoreManager {
        return FirestoreManager()
    }
}
