package com.u17173.ark_client_android

import android.app.Application
import f.a.a.a.c
import f.a.a.a.i_2
import f.a.a.a.j_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InitTaskRunnerTest {

    @Test
    fun theStartedProjectRunsItsTasksInOrder() {
        val app = RuntimeEnvironment.getApplication()
        val ran = mutableListOf<String>()
        val done = CountDownLatch(2)
        class Recording(name: String) : j_2(name) {
            override fun n() {
                ran.add(name)
                done.countDown()
            }
        }

        val config = i_2.c().a(Recording("first")).a(Recording("second")).c()
        c.p(app).l(config)
        c.p(app).s()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("first", "second"), ran)
    }
}
