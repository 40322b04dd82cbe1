/*
 * Wraps a suspending call into Success or Error so callers branch on a result instead of catching
 * exceptions.
 */
package com.cc.chuchuang.data

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
}

/**
 * Runs one call: an HTTP error gives the server's {"error": "…"} text, a network failure a readable
 * message.
 */
suspend fun <T> apiCall(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Success(block())
} catch (e: CancellationException) {
    // Rethrown so the coroutine still stops; the generic catch below would otherwise swallow it.
    throw e
} catch (e: HttpException) {
    val body = e.response()?.errorBody()?.string()
    // A missing body, invalid JSON or absent "error" field throws inside runCatching and yields
    // null, so the message falls back to the status code, e.g. 请求失败（500）.
    val text = runCatching { Json.parseToJsonElement(body!!).jsonObject["error"]!!.jsonPrimitive.content }.getOrNull()
    ApiResult.Error(text ?: "请求失败（${e.code()}）")
} catch (e: IOException) {
    ApiResult.Error("网络连接失败，请检查网络")
} catch (e: Exception) {
    ApiResult.Error(e.message ?: "请求失败")
}
