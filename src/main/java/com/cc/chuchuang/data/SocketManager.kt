/*
 * Keeps at most one Socket.IO connection, authenticated with the token from AuthStore. Inbound
 * chat, rtc and meeting events are turned from their first argument's JSON text into typed objects
 * and passed to the matching callback property. Outbound events go out through emitRtc and
 * emitMeeting as JSONObjects. connect must run first: until a socket exists, emits are silently
 * dropped. After disconnect, emits are dropped again until the next connect.
 */
package com.cc.chuchuang.data

import com.cc.chuchuang.BuildConfig
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.serialization.json.Json
import org.json.JSONObject

object SocketManager {
    private var socket: Socket? = null
    /**
     * False both when no socket exists and while a socket is still connecting.
     */
    val isConnected: Boolean get() = socket?.connected() == true
    /**
     * ignoreUnknownKeys tolerates extra server fields. coerceInputValues replaces nulls or unknown
     * enum values with property defaults where defaults exist.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /**
     * Each event has a single listener slot, so assigning one replaces the previous listener.
     */
    var onChatNew: ((Message) -> Unit)? = null
    var onRtcCall: ((RtcSignal) -> Unit)? = null
    var onRtcAccept: ((RtcSignal) -> Unit)? = null
    var onRtcReject: ((RtcSignal) -> Unit)? = null
    var onRtcOffer: ((RtcSignal) -> Unit)? = null
    var onRtcAnswer: ((RtcSignal) -> Unit)? = null
    var onRtcIce: ((RtcSignal) -> Unit)? = null
    var onRtcHangup: ((RtcSignal) -> Unit)? = null
    var onMeetingSignal: ((MeetingSignal) -> Unit)? = null
    var onMeetingPeerJoined: ((MeetingEvent) -> Unit)? = null
    var onMeetingPeerLeft: ((MeetingEvent) -> Unit)? = null
    /**
     * Fired for both an ordinary disconnect and a failed connection attempt.
     */
    var onDisconnected: (() -> Unit)? = null
    var onRtcOffline: ((RtcSignal) -> Unit)? = null

    fun connect() {
        if (isConnected) return
        // With no stored token, connect returns quietly and no socket is created.
        val token = AuthStore.token ?: return
        val options = IO.Options().apply {
            // Only websocket is allowed, so there is no long-polling fallback.
            transports = arrayOf("websocket")
            auth = mapOf("token" to token)
            reconnection = true
            // Reconnect attempts start after 1000 ms.
            reconnectionDelay = 1000
        }
        // A socket still connecting or reconnecting is closed first, so only one stays open.
        socket?.disconnect()
        // A chuchuang.socket system property, when set, overrides the built-in server URL.
        socket = IO.socket(System.getProperty("chuchuang.socket") ?: BuildConfig.SOCKET_BASE, options).apply {
            on(Socket.EVENT_CONNECT) { /* connected */ }
            on("chat:new") { args ->
                if (args.isNotEmpty()) {
                    // A chat payload is decoded even when onChatNew is null. A malformed payload
                    // throws inside the listener.
                    val msg = json.decodeFromString(Message.serializer(), args[0].toString())
                    onChatNew?.invoke(msg)
                }
            }
            on("rtc:call") { args ->
                if (args.isNotEmpty()) onRtcCall?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:accept") { args ->
                if (args.isNotEmpty()) onRtcAccept?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:reject") { args ->
                if (args.isNotEmpty()) onRtcReject?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:offer") { args ->
                if (args.isNotEmpty()) onRtcOffer?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:answer") { args ->
                if (args.isNotEmpty()) onRtcAnswer?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:ice") { args ->
                if (args.isNotEmpty()) onRtcIce?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:hangup") { args ->
                if (args.isNotEmpty()) onRtcHangup?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("rtc:offline") { args ->
                if (args.isNotEmpty()) onRtcOffline?.invoke(RtcSignal.fromJson(args[0].toString()))
            }
            on("meeting:peer-joined") { args ->
                if (args.isNotEmpty()) onMeetingPeerJoined?.invoke(MeetingEvent.fromJson(args[0].toString()))
            }
            on("meeting:peer-left") { args ->
                if (args.isNotEmpty()) onMeetingPeerLeft?.invoke(MeetingEvent.fromJson(args[0].toString()))
            }
            on("meeting:signal") { args ->
                if (args.isNotEmpty()) onMeetingSignal?.invoke(MeetingSignal.fromJson(args[0].toString()))
            }
            on(Socket.EVENT_DISCONNECT) { onDisconnected?.invoke() }
            on(Socket.EVENT_CONNECT_ERROR) { onDisconnected?.invoke() }
        }
        // Connecting only after every handler is registered means no early event goes unheard.
        socket?.connect()
    }

    fun disconnect() {
        socket?.disconnect()
        // Clearing the reference makes later emits no-ops and lets connect build a fresh socket.
        socket = null
    }

    fun emitRtc(event: String, data: Map<String, Any>) {
        socket?.emit(event, JSONObject(data))
    }

    fun emitMeeting(event: String, data: Map<String, Any>, ack: ((Array<out Any>) -> Unit)? = null) {
        // With no socket, the event and its ack callback are both dropped, and the ack never
        // fires.
        val s = socket ?: return
        if (ack != null) {
            // The server's ack arguments are passed unchanged to the caller's callback.
            s.emit(event, JSONObject(data), Ack { args -> ack(args) })
        } else {
            s.emit(event, JSONObject(data))
        }
    }
}
