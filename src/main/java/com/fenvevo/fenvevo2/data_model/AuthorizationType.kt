/*
 * The sign-in methods a user can authenticate with.
 */
package com.fenvevo.fenvevo2.data_model

enum class AuthorizationType {
    FB,
    GOOGLE,
    EMAIL,
    PHONE
}
