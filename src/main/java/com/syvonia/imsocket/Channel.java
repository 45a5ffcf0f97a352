package com.syvonia.imsocket;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A channel on one topic of a {@link Socket}: join it, bind callbacks to the events the server sends
 * on the topic, leave it.
 */
public class Channel {
    static final String JOIN = "phx_join";
    static final String LEAVE = "phx_leave";
    static final String REPLY = "phx_reply";

    private final String topic;
    private final JsonNode payload;
    private final Socket socket;
    private final Map<String, List<IMessageCallback>> bindings = new ConcurrentHashMap<>();
    private final Map<String, Push> pushes = new ConcurrentHashMap<>();
    private String joinRef;

    Channel(String topic, JsonNode payload, Socket socket) {
        this.topic = topic;
        this.payload = payload;
        this.socket = socket;
    }

    String getTopic() {
        return topic;
    }

    /**
     * Sends phx_join with the payload given to {@link Socket#chan}; the reply's status is "ok" once joined.
     */
    public Push join() throws IOException {
        Push push = new Push(socket.makeRef());
        joinRef = push.getRef();
        return send(push, JOIN, payload);
    }

    public Push leave() throws IOException {
        return send(new Push(socket.makeRef()), LEAVE, socket.emptyPayload());
    }

    /**
     * Binds a callback to an event sent on this topic; several may be bound to the same event.
     * Returns the callback, for {@link #off(String, IMessageCallback)}.
     */
    public IMessageCallback on(String event, IMessageCallback callback) {
        bindings.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(callback);
        return callback;
    }

    /**
     * Removes every callback bound to the event.
     */
    public Channel off(String event) {
        bindings.remove(event);
        return this;
    }

    /**
     * Removes one callback bound to the event; the others stay.
     */
    public Channel off(String event, IMessageCallback callback) {
        List<IMessageCallback> callbacks = bindings.get(event);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
        return this;
    }

    private Push send(Push push, String event, JsonNode payload) throws IOException {
        pushes.put(push.getRef(), push);
        socket.push(new Envelope(topic, event, payload, push.getRef(), joinRef));
        return push;
    }

    /**
     * A message the socket received on this topic: a reply goes to the push with its ref, then
     * callbacks bound to the event run.
     */
    void trigger(Envelope envelope) {
        if (REPLY.equals(envelope.getEvent()) && envelope.getRef() != null) {
            Push push = pushes.remove(envelope.getRef());
            if (push != null) {
                push.onReply(envelope);
            }
        }
        List<IMessageCallback> callbacks = bindings.get(envelope.getEvent());
        if (callbacks != null) {
            for (IMessageCallback callback : callbacks) {
                callback.onMessage(envelope);
            }
        }
    }
}
