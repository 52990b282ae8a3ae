/*
 * Pairs an id with a token as one immutable value.
 */
package com.dc7.android.entity

data class AuthResult(val id: String, val token: String)
