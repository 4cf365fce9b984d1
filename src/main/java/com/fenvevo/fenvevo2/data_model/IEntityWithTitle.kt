/*
 * Contract for a model that supplies a text title.
 */
package com.fenvevo.fenvevo2.data_model

interface IEntityWithTitle {
    fun getTitle(): String
}
