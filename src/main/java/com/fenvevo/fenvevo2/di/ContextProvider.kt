/*
 * Holds a Context that must be injected before anything reads it.
 */
package com.fenvevo.fenvevo2.di

import android.content.Context

object ContextProvider: DependentProvider<Context>()
