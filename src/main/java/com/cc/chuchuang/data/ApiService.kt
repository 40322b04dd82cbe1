/*
 * Declares the backend's REST endpoints as Retrofit suspend functions, each returning the decoded
 * body or throwing on a non-2xx status or network failure, which apiCall turns into ApiResult. The
 * calls are grouped into authentication, seeker profile and video upload, employer jobs and
 * candidates, messages, and social posts, follows and notifications. No method adds headers
 * itself; the bearer token comes from ApiClient's interceptor.
 */
package com.cc.chuchuang.data

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/** REST calls of the backend; paths are relative to ApiClient's base URL. */
interface ApiService {
    @POST("auth/send-code") suspend fun sendCode(@Body body: SendCodeRequest): SendCodeResponse
    @POST("auth/register") suspend fun register(@Body body: RegisterRequest): AuthResponse
    @POST("auth/login") suspend fun login(@Body body: LoginRequest): AuthResponse
    @GET("me") suspend fun me(): MeResponse

    @GET("jobs/recommended") suspend fun recommendedJobs(): JobListResponse
    @GET("seeker/profile") suspend fun getSeekerProfile(): SeekerProfileResponse
    @PUT("seeker/profile") suspend fun saveSeekerProfile(@Body body: SeekerProfile): OkResponse
    @Multipart @POST("upload/video") suspend fun uploadVideo(@Part video: MultipartBody.Part): UploadResponse

    @GET("employer/jobs") suspend fun employerJobs(): JobListResponse
    @POST("jobs") suspend fun createJob(@Body body: CreateJobRequest): CreateJobResponse
    /**
     * Retrofit fills {id} from jobId and URL-encodes it.
     */
    @GET("jobs/{id}/candidates") suspend fun candidates(@Path("id") jobId: String): CandidatesResponse

    @GET("messages") suspend fun messages(): MessagesResponse
    @GET("messages/with/{peerId}") suspend fun chatHistory(@Path("peerId") peerId: String): ChatHistoryResponse
    @POST("messages") suspend fun sendMessageRest(@Body body: SendMessageRequest): SendMessageResponse
    /**
     * The message id goes into the path, and no request body is sent.
     */
    @POST("messages/{id}/read") suspend fun markRead(@Path("id") id: String): OkResponse

    @POST("posts") suspend fun createPost(@Body body: CreatePostRequest): PostResponse
    @GET("posts/{id}") suspend fun postDetail(@Path("id") id: String): PostResponse
    @GET("posts/{id}/comments") suspend fun comments(@Path("id") id: String): CommentsResponse
    @POST("posts/{id}/comments") suspend fun addComment(@Path("id") id: String, @Body body: CommentRequest): OkResponse
    @POST("posts/{id}/like") suspend fun likePost(@Path("id") id: String): LikeResponse
    /**
     * Like and unlike share one path and differ only by POST versus DELETE; repost and follow use
     * the same pairing.
     */
    @DELETE("posts/{id}/like") suspend fun unlikePost(@Path("id") id: String): LikeResponse
    @POST("posts/{id}/repost") suspend fun repostPost(@Path("id") id: String): RepostResponse
    @DELETE("posts/{id}/repost") suspend fun unrepostPost(@Path("id") id: String): RepostResponse
    @POST("users/{id}/follow") suspend fun followUser(@Path("id") uid: String): FollowResponse
    @DELETE("users/{id}/follow") suspend fun unfollowUser(@Path("id") uid: String): FollowResponse
    @GET("users/{id}") suspend fun userProfile(@Path("id") uid: String): UserProfileResponse
    @GET("notifications") suspend fun notifications(): NotificationsResponse
    @POST("notifications/read") suspend fun readNotifications(): OkResponse
}
