/*
 * Carries the user fields for Channel Talk; isMember is false only when memberId is empty.
 */
package com.dc7.android.entity

data class ChannelTalkUserProfile(
    val memberId: String,
    val name: String,
    val familyName: String?,
    val firstName: String?,
    val boothId: String,
    val productId: String,
    val playHistoryId: String,
    val avatarUrl: String?,
    val email: String,
) {
    val isMember get() = memberId != ""
}
