package com.cc.chuchuang.webrtc

import android.content.Context
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Drives the media of a one-to-one call: one [PeerConnection] to [peerUid] carrying our mic (and
 * camera for a video call). As in [MeetingEngine], signalling is left to the caller: this side's
 * offer and answer go out through [onOfferCreated] / [onAnswerCreated], its ICE candidates through
 * [onIceCandidate].
 */
class RtcEngine(
    private val context: Context,
    private val peerUid: String,
    private val video: Boolean,
    private val onLocalStream: (MediaStream) -> Unit,
    private val onRemoteStream: (MediaStream) -> Unit,
    private val onIceCandidate: (Map<String, Any?>) -> Unit,
    private val onOfferCreated: (sdp: String) -> Unit,
    private val onAnswerCreated: (sdp: String) -> Unit,
    private val onDisconnected: () -> Unit,
) {
    private var local: LocalMedia? = null
    private var pc: PeerConnection? = null

    /** Start mic/camera, hand the local stream to [onLocalStream] and open the connection with it. */
    fun start() {
        RtcFactory.ensureInit(context)
        val media = LocalMedia(context, RtcFactory.factory, video)
        val stream = media.start()
        local = media
        onLocalStream(stream)
        val cfg = PeerConnection.RTCConfiguration(RtcFactory.iceServers()).apply {
            iceTransportsType = PeerConnection.IceTransportsType.ALL
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        }
        val conn = RtcFactory.factory.createPeerConnection(cfg, object : PeerConnection.Observer {
            // handleIce on the other side reads these three keys.
            override fun onIceCandidate(c: IceCandidate) = this@RtcEngine.onIceCandidate(
                mapOf("candidate" to c.sdp, "sdpMid" to c.sdpMid, "sdpMLineIndex" to c.sdpMLineIndex)
            )
            override fun onAddStream(s: MediaStream) = onRemoteStream(s)
            override fun onIceConnectionChange(s: PeerConnection.IceConnectionState) {
                if (s == PeerConnection.IceConnectionState.DISCONNECTED || s == PeerConnection.IceConnectionState.FAILED) onDisconnected()
            }
            override fun onRemoveStream(s: MediaStream) {}
            override fun onDataChannel(dc: DataChannel) {}
            override fun onRenegotiationNeeded() {}
            override fun onSignalingChange(s: PeerConnection.SignalingState) {}
            override fun onIceGatheringChange(s: PeerConnection.IceGatheringState) {}
            override fun onIceConnectionReceivingChange(receiving: Boolean) {}
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {}
            override fun onTrack(t: RtpTransceiver) {}
        }) ?: return
        pc = conn
        stream.videoTracks.firstOrNull()?.let { conn.addTrack(it, listOf(stream.id)) }
        stream.audioTracks.firstOrNull()?.let { conn.addTrack(it, listOf(stream.id)) }
    }

    /** Caller side: create the offer, apply it locally, then hand it to [onOfferCreated]. */
    fun createOffer() {
        val conn = pc ?: return
        conn.createOffer(object : Sdp() {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                sdp ?: return
                conn.setLocalDescription(object : Sdp() {
                    override fun onSetSuccess() = onOfferCreated(sdp.description)
                }, sdp)
            }
        }, MediaConstraints())
    }

    /** Callee side: apply the peer's offer, then answer it through [onAnswerCreated]. */
    fun handleOffer(sdp: String) {
        val conn = pc ?: return
        conn.setRemoteDescription(object : Sdp() {
            override fun onSetSuccess() {
                conn.createAnswer(object : Sdp() {
                    override fun onCreateSuccess(answer: SessionDescription?) {
                        answer ?: return
                        conn.setLocalDescription(object : Sdp() {
                            override fun onSetSuccess() = onAnswerCreated(answer.description)
                        }, answer)
                    }
                }, MediaConstraints())
            }
        }, SessionDescription(SessionDescription.Type.OFFER, sdp))
    }

    fun handleAnswer(sdp: String) {
        pc?.setRemoteDescription(Sdp(), SessionDescription(SessionDescription.Type.ANSWER, sdp))
    }

    /** Applies a candidate sent by the other side's [onIceCandidate]. */
    fun handleIce(candidate: Map<String, Any?>) {
        val sdp = candidate["candidate"] as? String ?: return
        pc?.addIceCandidate(IceCandidate(candidate["sdpMid"] as? String, (candidate["sdpMLineIndex"] as? Number)?.toInt() ?: 0, sdp))
    }

    /** Close the connection and stop local media; a second call does nothing. */
    fun hangup() {
        pc?.close()
        pc = null
        local?.stop()
        local = null
    }

    /** An observer that ignores what it is not given to handle. */
    private open class Sdp : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription?) {}
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String) {}
        override fun onSetFailure(error: String) {}
    }
}
