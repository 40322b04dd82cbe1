/*
 * Serializable wrapper holding exactly one Message under the JSON key message.
 */
package com.cc.chuchuang.data

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageResponse(val message: Message)
