/*
 * Wraps the platform name as a request with a single field.
 */
package com.dc7.android.entity

data class LoginRequest(
    val platform: String,
)
