/*
 * Wraps a product identifier string as a typed value.
 */
package com.dc7.android.entity

data class ProductId(val productId: String)
