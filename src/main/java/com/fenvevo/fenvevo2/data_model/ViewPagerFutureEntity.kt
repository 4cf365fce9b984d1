/*
 * Declares an empty class that has no properties or behaviour.
 */
package com.fenvevo.fenvevo2.data_model

class ViewPagerFutureEntity
