package com.syvonia.imsocket;

/**
 * Called with each message a channel receives: an event bound with {@link Channel#on}, or a reply
 * registered with {@link Push#receive}.
 */
public interface IMessageCallback {
    void onMessage(Envelope envelope);
}
