/*
 * Stand-in for the org.webrtc members the app calls (the served WebRTC AAR's native library can't
 * load on this host). No media: stand-in SDP text, tracks that can be enabled and disabled, camera
 * enumerators that find no camera, a renderer View that draws nothing. A PeerConnection answers its
 * observers on one signalling thread, as the real library does: creating and setting descriptions
 * succeed, except a remote offer while our own offer awaits its answer (have-local-offer), one ICE
 * candidate follows the first local description, and the remote stream is reported (onAddStream)
 * once both descriptions are set. SdpObserver is in SdpObserver.java.
 */
package org.webrtc

import android.content.Context
import android.view.View
import java.util.concurrent.Executors

class EglBase private constructor() {
    interface Context
    val eglBaseContext: Context = object : Context {}
    fun release() {}
    companion object {
        @JvmStatic fun create(): EglBase = EglBase()
    }
}

interface VideoEncoderFactory
interface VideoDecoderFactory
class DefaultVideoEncoderFactory(ctx: EglBase.Context?, enableIntelVp8Encoder: Boolean, enableH264HighProfile: Boolean) : VideoEncoderFactory
class DefaultVideoDecoderFactory(ctx: EglBase.Context?) : VideoDecoderFactory

class MediaConstraints
class DataChannel
class RtpTransceiver
interface VideoSink
interface CapturerObserver

open class MediaStreamTrack(private val id: String) {
    private var enabled = true
    fun id(): String = id
    fun enabled(): Boolean = enabled
    fun setEnabled(enable: Boolean): Boolean { enabled = enable; return true }
    fun dispose() {}
}

class AudioTrack(id: String) : MediaStreamTrack(id)

class VideoTrack(id: String) : MediaStreamTrack(id) {
    fun addSink(sink: VideoSink) {}
    fun removeSink(sink: VideoSink) {}
}

class MediaStream(val id: String) {
    @JvmField val audioTracks: MutableList<AudioTrack> = mutableListOf()
    @JvmField val videoTracks: MutableList<VideoTrack> = mutableListOf()
    fun addTrack(track: AudioTrack?): Boolean = track != null && audioTracks.add(track)
    fun addTrack(track: VideoTrack?): Boolean = track != null && videoTracks.add(track)
    fun dispose() { audioTracks.clear(); videoTracks.clear() }
}

class AudioSource { fun dispose() {} }

class VideoSource {
    val capturerObserver: CapturerObserver = object : CapturerObserver {}
    fun dispose() {}
}

class SurfaceTextureHelper private constructor() {
    fun dispose() {}
    companion object {
        @JvmStatic fun create(threadName: String, sharedContext: EglBase.Context?): SurfaceTextureHelper? = SurfaceTextureHelper()
    }
}

interface VideoCapturer {
    fun initialize(helper: SurfaceTextureHelper?, context: Context, observer: CapturerObserver)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler
}

interface CameraEnumerator {
    val deviceNames: Array<String>
    fun isFrontFacing(deviceName: String): Boolean
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer?
}

/** Finds no camera. */
open class NoCameraEnumerator : CameraEnumerator {
    override val deviceNames: Array<String> get() = emptyArray()
    override fun isFrontFacing(deviceName: String) = false
    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer? = null
}

class Camera1Enumerator(captureToTexture: Boolean) : NoCameraEnumerator()

class Camera2Enumerator(context: Context) : NoCameraEnumerator() {
    companion object {
        /**
         * This stub answers true on any device; the library's Camera2Enumerator.isSupported checks
         * whether the device supports the camera2 API.
         */
        @JvmStatic fun isSupported(context: Context) = true
    }
}

class RendererCommon { interface RendererEvents }

/** A View that draws nothing. */
class SurfaceViewRenderer(context: Context) : View(context), VideoSink {
    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {}
    fun setMirror(mirror: Boolean) {}
    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {}
    fun release() {}
}

class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type { OFFER, PRANSWER, ANSWER, ROLLBACK }
}

class IceCandidate(@JvmField val sdpMid: String?, @JvmField val sdpMLineIndex: Int, @JvmField val sdp: String)

class PeerConnectionFactory private constructor() {
    class InitializationOptions private constructor() {
        class Builder { fun createInitializationOptions() = InitializationOptions() }
        companion object {
            @JvmStatic fun builder(context: Context) = Builder()
        }
    }

    class Builder {
        fun setVideoEncoderFactory(factory: VideoEncoderFactory?) = this
        fun setVideoDecoderFactory(factory: VideoDecoderFactory?) = this
        fun createPeerConnectionFactory() = PeerConnectionFactory()
    }

    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(observer)
    fun createLocalMediaStream(label: String) = MediaStream(label)
    fun createAudioSource(constraints: MediaConstraints) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource?) = AudioTrack(id)
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource?) = VideoTrack(id)

    companion object {
        // Does nothing in this stub; the library's initialize loads the native WebRTC library,
        // which has to happen before a factory is built.
        @JvmStatic fun initialize(options: InitializationOptions) {}
        @JvmStatic fun builder() = Builder()
    }
}

class PeerConnection internal constructor(private val observer: Observer) {
    enum class IceTransportsType { NONE, RELAY, NOHOST, ALL }
    enum class BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    enum class SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    enum class IceGatheringState { NEW, GATHERING, COMPLETE }
    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    class IceServer private constructor(val urls: List<String>) {
        class Builder(private val urls: List<String>) { fun createIceServer() = IceServer(urls) }
        companion object {
            @JvmStatic fun builder(url: String) = Builder(listOf(url))
        }
    }

    class RTCConfiguration(@JvmField val iceServers: List<IceServer>) {
        @JvmField var iceTransportsType = IceTransportsType.ALL
        @JvmField var bundlePolicy = BundlePolicy.BALANCED
    }

    /**
     * This stub never calls onSignalingChange, onIceConnectionChange or onIceGatheringChange,
     * while the library reports each state change through them.
     */
    interface Observer {
        fun onSignalingChange(newState: SignalingState)
        fun onIceConnectionChange(newState: IceConnectionState)
        fun onIceConnectionReceivingChange(receiving: Boolean)
        fun onIceGatheringChange(newState: IceGatheringState)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>)
        fun onAddStream(stream: MediaStream)
        fun onRemoveStream(stream: MediaStream)
        fun onDataChannel(dataChannel: DataChannel)
        fun onRenegotiationNeeded()
        fun onTrack(transceiver: RtpTransceiver) {}
    }

    private var hasLocal = false
    private var localOffer = false
    private var hasRemote = false
    private var candidateSent = false
    private var streamReported = false
    @Volatile private var closed = false

    fun createOffer(sdpObserver: SdpObserver, constraints: MediaConstraints) =
        post { sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, "v=0\r\ns=stand-in offer\r\n")) }

    fun createAnswer(sdpObserver: SdpObserver, constraints: MediaConstraints) =
        post { sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, "v=0\r\ns=stand-in answer\r\n")) }

    fun setLocalDescription(sdpObserver: SdpObserver, sdp: SessionDescription) = post {
        hasLocal = true
        localOffer = sdp.type == SessionDescription.Type.OFFER
        sdpObserver.onSetSuccess()
        if (!candidateSent) {
            candidateSent = true
            observer.onIceCandidate(IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"))
        }
        reportStream()
    }

    fun setRemoteDescription(sdpObserver: SdpObserver, sdp: SessionDescription) = post {
        if (sdp.type == SessionDescription.Type.OFFER && localOffer) return@post sdpObserver.onSetFailure("Called in wrong state: have-local-offer")
        localOffer = false
        hasRemote = true
        reportStream()
        sdpObserver.onSetSuccess()
    }

    fun addIceCandidate(candidate: IceCandidate): Boolean = !closed
    /**
     * Adds nothing and returns Unit in this stub; the library's addTrack attaches the track and
     * returns an RtpSender.
     */
    fun addTrack(track: MediaStreamTrack, streamIds: List<String>) {}
    /**
     * Only sets the flag here; in the library close also moves the connection to the closed
     * signalling state and reports that to the observer.
     */
    fun close() { closed = true }

    private fun reportStream() {
        if (!hasLocal || !hasRemote || streamReported) return
        streamReported = true
        observer.onAddStream(MediaStream("remote").apply { addTrack(AudioTrack("remote-audio")); addTrack(VideoTrack("remote-video")) })
    }

    /** Callbacks run in order on the one signalling thread; none after close(). */
    private fun post(task: () -> Unit) = signaling.execute { if (!closed) task() }

    private companion object {
        val signaling = Executors.newSingleThreadExecutor { r -> Thread(r, "webrtc-stand-in-signaling").apply { isDaemon = true } }
    }
}
