/*
 * Builds a Facebook Graph picture URL for this user id, asking for a 500-pixel-tall image.
 */
package com.fenvevo.fenvevo2.ext.ui

fun String.facebookAvatarFromUserId(): String =
        "https://graph.facebook.com/${this}/picture?height=500"
