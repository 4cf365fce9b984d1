/*
 * Base type giving models a Long id and a nullable name.
 */
package com.fenvevo.fenvevo2.data_model

abstract class BaseModels {
    abstract val id: Long
    abstract val name: String?
}
