/*
 * Builds the Retrofit service for the backend and an upload helper for a picked video. Every
 * request goes through an interceptor that reads AuthStore.token at send time, so a login or
 * logout takes effect without rebuilding the client. uploadVideo copies the content into a cache
 * file, sends it as a multipart part and then removes the file.
 */
package com.cc.chuchuang.data

import android.content.Context
import android.net.Uri
import com.cc.chuchuang.BuildConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object ApiClient {
    /** BuildConfig.API_BASE unless the system property chuchuang.api points elsewhere. */
    val baseUrl: String = (System.getProperty("chuchuang.api") ?: BuildConfig.API_BASE).trimEnd('/') + "/"

    /**
     * Unknown keys are skipped, and null or invalid values for fields that have defaults fall back
     * to those defaults.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = AuthStore.token
            val request = chain.request().newBuilder()
            // With no token the request goes out without an Authorization header.
            if (token != null) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    val service: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(http)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)

    fun videoPart(name: String, body: RequestBody): MultipartBody.Part =
        MultipartBody.Part.createFormData("video", name, body)

    /** Copies the picked video into the cache and uploads it. */
    suspend fun uploadVideo(context: Context, uri: Uri): UploadResponse = withContext(Dispatchers.IO) {
        val file = File(context.cacheDir, "video_${System.currentTimeMillis()}.mp4")
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            service.uploadVideo(videoPart(file.name, file.asRequestBody("video/mp4".toMediaType())))
        } finally {
            // Runs whether the upload returned or threw, so no cache copy is left behind.
            file.delete()
        }
    }
}
