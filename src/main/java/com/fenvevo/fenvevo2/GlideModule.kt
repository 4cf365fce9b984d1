/*
 * Extends AppGlideModule without overriding anything, so Glide keeps its default setup.
 */
package com.fenvevo.fenvevo2

import com.bumptech.glide.module.AppGlideModule

class GlideModule : AppGlideModule() {
}
