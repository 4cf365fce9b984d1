/*
 * Holds the Preferences implementation, which must be injected before any caller reads it.
 */
package com.fenvevo.fenvevo2.di

import com.fenvevo.fenvevo2.data_model.preferences.Preferences

object PreferencesProvider : DependentProvider<Preferences>()
