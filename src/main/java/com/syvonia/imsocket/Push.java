package com.syvonia.imsocket;

import java.util.ArrayList;
import java.util.List;

/**
 * A message sent on a channel with its ref, waiting for the server's phx_reply to that ref.
 * Callbacks given to {@link #receive} run for the reply whose status they name; one registered after
 * the reply came runs at once.
 */
public class Push {
    private final String ref;
    private final List<String> statuses = new ArrayList<>();
    private final List<IMessageCallback> callbacks = new ArrayList<>();
    private Envelope reply;

    Push(String ref) {
        this.ref = ref;
    }

    String getRef() {
        return ref;
    }

    public Push receive(String status, IMessageCallback callback) {
        Envelope received;
        synchronized (this) {
            received = reply;
            if (received == null) {
                statuses.add(status);
                callbacks.add(callback);
            }
        }
        if (received != null && status.equals(received.getResponseStatus())) {
            callback.onMessage(received);
        }
        return this;
    }

    void onReply(Envelope envelope) {
        List<IMessageCallback> matching = new ArrayList<>();
        synchronized (this) {
            reply = envelope;
            String status = envelope.getResponseStatus();
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).equals(status)) {
                    matching.add(callbacks.get(i));
                }
            }
            statuses.clear();
            callbacks.clear();
        }
        for (IMessageCallback callback : matching) {
            callback.onMessage(envelope);
        }
    }
}
