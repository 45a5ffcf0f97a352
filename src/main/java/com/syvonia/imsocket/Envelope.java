/*
 * A Jackson-mapped value for one frame. Socket serializes it to send, and parses each received
 * text into it. Channel then routes it by event and matches replies to pushes by ref. Unknown JSON
 * fields are ignored when reading.
 */
package com.syvonia.imsocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * One message of the Phoenix channel protocol, in both directions:
 * {"topic": ..., "event": ..., "payload": {...}, "ref": ..., "join_ref": ...}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Envelope {
    @JsonProperty("topic")
    private String topic;

    @JsonProperty("event")
    private String event;

    @JsonProperty("payload")
    private JsonNode payload;

    @JsonProperty("ref")
    private String ref;

    /**
     * Channel fills this with the ref of its latest join, which ties later messages to that join.
     */
    @JsonProperty("join_ref")
    private String joinRef;

    /**
     * Jackson needs the no-argument constructor to build instances from received text.
     */
    @SuppressWarnings("unused")
    public Envelope() {
        // for Jackson
    }

    public Envelope(String topic, String event, JsonNode payload, String ref, String joinRef) {
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
        this.joinRef = joinRef;
    }

    public String getTopic() {
        return topic;
    }

    public String getEvent() {
        return event;
    }

    public JsonNode getPayload() {
        return payload;
    }

    public String getRef() {
        return ref;
    }

    public String getJoinRef() {
        return joinRef;
    }

    /**
     * The "status" of a phx_reply payload ("ok", "error"), or null for other messages.
     */
    String getResponseStatus() {
        // A missing payload and a missing "status" key both give null, and so does a non-text
        // status, because textValue returns null for non-textual nodes.
        JsonNode status = payload == null ? null : payload.get("status");
        return status == null ? null : status.textValue();
    }

    @Override
    public String toString() {
        return "Envelope{topic='" + topic + "', event='" + event + "', payload=" + payload
                + ", ref='" + ref + "', joinRef='" + joinRef + "'}";
    }
}
