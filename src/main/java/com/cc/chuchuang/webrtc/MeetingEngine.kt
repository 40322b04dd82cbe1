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
 * Drives the real media for a multi-party meeting over the mesh:
 * one [PeerConnection] per remote participant, with our local mic/cam attached
 * to every connection. Remote streams surface via [onRemoteStream] as
 * participants join. Signalling (offer/answer/ICE) is delegated to the caller
 * (pairwise, per peer).
 */
class MeetingEngine(
    private val context: Context,
    private val myUid: String,
    private val onLocalStream: (MediaStream) -> Unit,
    private val onRemoteStream: (uid: String, stream: MediaStream) -> Unit,
    private val onPeerLeft: (uid: String) -> Unit,
    private val onIceCandidate: (toUid: String, msg: Map<String, Any?>) -> Unit,
    private val onOfferCreated: (toUid: String, sdp: String) -> Unit,
    private val onAnswerCreated: (toUid: String, sdp: String) -> Unit,
) {
    private var local: LocalMedia? = null
    private val pcs = mutableMapOf<String, PeerConnection>()

    /** Start camera/mic and hand the local stream to [onLocalStream]. */
    fun start(useVideo: Boolean) {
        RtcFactory.ensureInit(context)
        val media = LocalMedia(context, RtcFactory.factory, useVideo)
        val stream = media.start()
        onLocalStream(stream)
        // local is set only after the stream is handed out. Connections opened before start()
        // carry no local tracks.
        local = media
    }

    /** Open a connection to [peerUid] and, unless [offer] is false, send it an offer. */
    fun connectTo(peerUid: String, offer: Boolean = true) {
        // Keeps one connection per peer, so repeated calls and offers from a known peer reuse the
        // existing connection.
        if (pcs.containsKey(peerUid)) return
        val cfg = PeerConnection.RTCConfiguration(RtcFactory.iceServers()).apply {
            iceTransportsType = PeerConnection.IceTransportsType.ALL
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        }
        val pc = RtcFactory.factory.createPeerConnection(cfg, object : PeerConnection.Observer {
            // The caller sends this map's keys in a message whose type is "ice"; handleSignal reads
            // them there.
            override fun onIceCandidate(c: IceCandidate) = this@MeetingEngine.onIceCandidate(
                peerUid, mapOf("candidate" to c.sdp, "sdpMid" to c.sdpMid, "sdpMLineIndex" to c.sdpMLineIndex)
            )
            // Remote media is reported only through onAddStream; onTrack is ignored.
            override fun onAddStream(s: MediaStream) = onRemoteStream(peerUid, s)
            override fun onRemoveStream(s: MediaStream) {}
            override fun onDataChannel(dc: DataChannel) {}
            override fun onRenegotiationNeeded() {}
            override fun onSignalingChange(s: PeerConnection.SignalingState) {}
            override fun onIceGatheringChange(s: PeerConnection.IceGatheringState) {}
            override fun onIceConnectionChange(s: PeerConnection.IceConnectionState) {}
            override fun onIceConnectionReceivingChange(receiving: Boolean) {}
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {}
            override fun onTrack(t: RtpTransceiver) {}
        })!!
        pcs[peerUid] = pc

        // Attach our local tracks to this connection.
        local?.stream?.let { stream ->
            val sid = stream.id
            // Only the first video and first audio track are attached, both tagged with the same
            // stream id so the remote side can group them into one stream.
            stream.videoTracks.firstOrNull()?.let { pc.addTrack(it, listOf(sid)) }
            stream.audioTracks.firstOrNull()?.let { pc.addTrack(it, listOf(sid)) }
        }

        // Caller drives the offer.
        if (offer) createOffer(peerUid, pc)
    }

    private fun createOffer(peerUid: String, pc: PeerConnection) {
        pc.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {
                pc.setLocalDescription(object : SdpObserver {
                    override fun onCreateFailure(error: String) {}
                    override fun onCreateSuccess(sdp: SessionDescription?) {}
                    override fun onSetFailure(error: String) {}
                    override fun onSetSuccess() {}
                }, sdp)
                // The offer is sent without waiting for setLocalDescription to finish, and
                // failures in either step are ignored.
                onOfferCreated(peerUid, sdp.description)
            }
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String) {}
            override fun onSetFailure(error: String) {}
        }, MediaConstraints())
    }

    private fun createAnswer(peerUid: String, pc: PeerConnection) {
        pc.createAnswer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {
                pc.setLocalDescription(object : SdpObserver {
                    override fun onCreateFailure(error: String) {}
                    override fun onCreateSuccess(sdp: SessionDescription?) {}
                    override fun onSetFailure(error: String) {}
                    override fun onSetSuccess() {}
                }, sdp)
                onAnswerCreated(peerUid, sdp.description)
            }
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String) {}
            override fun onSetFailure(error: String) {}
        }, MediaConstraints())
    }

    /** Apply a remote signalling message from [from]. */
    fun handleSignal(from: String, data: Map<String, Any?>) {
        val type = data["type"] as? String ?: return
        // Only an offer can open a connection to an unknown peer. Answers and ICE from a peer with
        // no connection are dropped.
        val pc = pcs[from] ?: run {
            // Callee side: a peer connected to us first.
            if (type == "offer") connectTo(from, offer = false) else return
            // No offer of ours is sent: an own pending offer would make the incoming one fail. The
            // incoming offer is applied below and answered.
            pcs[from] ?: return
        }
        when (type) {
            "offer" -> {
                val sdp = data["sdp"] as? String ?: return
                pc.setRemoteDescription(object : SdpObserver {
                    override fun onSetSuccess() {
                        // The answer is created only after the remote offer has been applied.
                        // Calling createAnswer earlier has no remote description to answer.
                        createAnswer(from, pc)
                    }
                    override fun onCreateSuccess(s: SessionDescription?) {}
                    override fun onCreateFailure(error: String) {}
                    override fun onSetFailure(error: String) {}
                }, SessionDescription(SessionDescription.Type.OFFER, sdp))
            }
            "answer" -> {
                val sdp = data["sdp"] as? String ?: return
                pc.setRemoteDescription(object : SdpObserver {
                    override fun onCreateFailure(error: String) {}
                    override fun onCreateSuccess(s: SessionDescription?) {}
                    override fun onSetFailure(error: String) {}
                    override fun onSetSuccess() {}
                }, SessionDescription(SessionDescription.Type.ANSWER, sdp))
            }
            "ice" -> {
                val candidate = data["candidate"] as? String ?: return
                // Any numeric sdpMLineIndex is narrowed to Int, and a missing one falls back to 0.
                pc.addIceCandidate(IceCandidate(data["sdpMid"] as? String,
                    (data["sdpMLineIndex"] as? Number)?.toInt() ?: 0,
                    candidate))
            }
        }
    }

    /** Tear down the link to one peer (they left). */
    fun leavePeer(peerUid: String) {
        // An unknown uid does nothing. onPeerLeft is not called from here.
        pcs.remove(peerUid)?.close()
    }

    /** Full teardown: close every connection and stop local media. */
    fun hangup() {
        pcs.values.forEach { it.close() }
        pcs.clear()
        // Local media is stopped only after every connection is closed.
        local?.stop()
        local = null
    }
}
