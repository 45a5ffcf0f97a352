package com.syvonia.imsocket

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.BackendServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The socket library against the stand-in backend on loopback: join a topic, the server broadcasts
 * an event on it, the channel's callback gets it.
 */
class SocketTest {

    private val server = BackendServer()
    private lateinit var socket: Socket

    @Before
    fun setUp() {
        server.start()
        // The token goes in the query string of the socket URL that BackendServer exposes once
        // started.
        socket = Socket(server.socketUrl + "?token=test-token")
    }

    @After
    fun tearDown() {
        // The socket is disconnected before the server stops, so the test's connection is not left
        // open.
        socket.disconnect()
        server.shutdown()
    }

    @Test
    fun joinedChannelReceivesBroadcastEvent() {
        socket.connect()
        val channel = socket.chan("server:42", ObjectMapper().readTree("{}"))
        val received = AtomicReference<Envelope>()
        val eventLatch = CountDownLatch(1)
        channel.on("new_message") { envelope ->
            received.set(envelope)
            eventLatch.countDown()
        }
        val joinLatch = CountDownLatch(1)
        // The "ok" reply is awaited before broadcasting; a broadcast sent earlier would find no
        // joined socket and return 0.
        channel.join().receive("ok") { joinLatch.countDown() }

        assertTrue("join reply", joinLatch.await(5, TimeUnit.SECONDS))
        assertTrue(socket.isConnected)

        // broadcast returns the number of sockets joined to the topic, so 1 means this socket
        // alone.
        val sent = server.broadcast("server:42", "new_message", mapOf("content" to mapOf("id" to "m1", "text" to "hi")))
        assertEquals(1, sent)
        assertTrue("broadcast event", eventLatch.await(5, TimeUnit.SECONDS))

        val envelope = received.get()
        assertEquals("server:42", envelope.topic)
        // The payload arrives as a Jackson tree, so nested fields are read with get(...) and
        // asText().
        assertEquals("m1", envelope.payload.get("content").get("id").asText())
        // a topic nobody joined reaches no socket
        assertEquals(0, server.broadcast("server:7", "new_message", mapOf<String, Any>()))
    }
}
