/*
 * Keeps one OkHttp WebSocket and every channel made through chan. It serializes outgoing envelopes
 * with Jackson and routes each received envelope to the channels whose topic matches. connect
 * first closes any earlier connection. Until onOpen fires for the current socket, pushes are
 * queued as text; they are flushed in order on open, and the heartbeat starts then. The close and
 * failure callbacks reset state only when they come from the current socket, so a stale socket
 * cannot clear a newer one.
 */
package com.syvonia.imsocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A Phoenix channels socket over an OkHttp WebSocket: messages are JSON objects
 * {topic, event, payload, ref, join_ref}; a heartbeat on the "phoenix" topic keeps the connection
 * alive. Messages pushed before the connection opens are sent once it does.
 */
public class Socket {
    static final String PHOENIX_TOPIC = "phoenix";
    static final String HEARTBEAT = "heartbeat";
    /**
     * The first heartbeat goes out one interval after the connection opens, then every 30 seconds.
     */
    static final long HEARTBEAT_INTERVAL_MS = 30_000;

    private final String endpointUri;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    /**
     * Holds the serialized text of pushes made while not connected; it is only touched under the
     * Socket lock.
     */
    private final List<String> sendBuffer = new ArrayList<>();
    /**
     * Refs start at "1" and count up per Socket, shared by joins, leaves and heartbeats.
     */
    private final AtomicInteger refNo = new AtomicInteger();
    private WebSocket webSocket;
    private Timer heartbeatTimer;
    private volatile boolean connected;

    /**
     * @param endpointUri ws:// or wss:// address of the socket, with its query (e.g. "?token=...")
     */
    public Socket(String endpointUri) {
        this.endpointUri = endpointUri;
    }

    public void connect() {
        disconnect();
        Request request = new Request.Builder().url(endpointUri).build();
        synchronized (this) {
            // The assignment happens under the lock, so an onOpen arriving on another thread waits
            // and then sees this socket as current.
            webSocket = httpClient.newWebSocket(request, new Listener());
        }
    }

    public void disconnect() {
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
            webSocket = null;
            connected = false;
            stopHeartbeat();
        }
        if (socket != null) {
            // Closes outside the lock with the normal-closure code 1000. Texts still in sendBuffer
            // stay there and go out on the next open.
            socket.close(1000, "Disconnected by client");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * A channel on the topic, joined with the payload when {@link Channel#join()} is called.
     */
    public Channel chan(String topic, JsonNode payload) {
        Channel channel = new Channel(topic, payload, this);
        channels.add(channel);
        return channel;
    }

    /**
     * Forgets every channel: messages on their topics reach no callback any more.
     */
    public void removeAllChannels() {
        channels.clear();
    }

    public Socket push(Envelope envelope) throws IOException {
        String text = objectMapper.writeValueAsString(envelope);
        synchronized (this) {
            if (connected && webSocket != null) {
                // Sent at once only while open; otherwise the text is queued so it keeps its order
                // until onOpen.
                webSocket.send(text);
            } else {
                sendBuffer.add(text);
            }
        }
        return this;
    }

    String makeRef() {
        return String.valueOf(refNo.incrementAndGet());
    }

    JsonNode emptyPayload() {
        return objectMapper.createObjectNode();
    }

    private void startHeartbeat() {
        heartbeatTimer = new Timer("imsocket-heartbeat", true);
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Heartbeats go on the "phoenix" topic with a fresh ref and no join_ref.
                    push(new Envelope(PHOENIX_TOPIC, HEARTBEAT, emptyPayload(), makeRef(), null));
                } catch (IOException ignored) {
                    // an empty object always serializes
                }
            }
        }, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
    }

    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (Socket.this) {
                // Ignores a socket that connect or disconnect has already replaced.
                if (socket != webSocket) return;
                connected = true;
                // Buffered texts go out in push order before any new push can slip between them,
                // because push takes the same lock.
                for (String text : sendBuffer) {
                    socket.send(text);
                }
                sendBuffer.clear();
                startHeartbeat();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Envelope envelope;
            try {
                envelope = objectMapper.readValue(text, Envelope.class);
            } catch (IOException e) {
                // Text that does not parse as an envelope is dropped without notice.
                return;
            }
            // Every channel whose topic matches is triggered, so duplicate channels on one topic
            // each get the message.
            for (Channel channel : channels) {
                if (channel.getTopic().equals(envelope.getTopic())) {
                    channel.trigger(envelope);
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close with code 1000, then resets state as if the socket had
            // closed.
            socket.close(1000, null);
            closed(socket);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket);
        }

        private void closed(WebSocket socket) {
            synchronized (Socket.this) {
                // When onClosing and onClosed both arrive, the second call finds webSocket already
                // null and returns.
                if (socket != webSocket) return;
                webSocket = null;
                connected = false;
                stopHeartbeat();
            }
        }
    }
}
