package app.navigation

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Point
import com.alibaba.android.arouter.facade.annotation.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A screen only the tests have; the build puts its @Route into the test route table as it does for the app's. */
@Route(path = "/test/router/target")
class RouterTargetActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        f.a.a.b.e.a.d(app)
    }

    @Test
    fun opensTheActivityOfThePathWithTheExtrasAndFlagsSet() {
        f.a.a.b.e.a.c().a("/test/router/target")
            .Q("text", "hello")
            .H("flag", true)
            .L("count", 3)
            .M("size", 4096L)
            .N("point", Point(1, 2))
            .O("points", arrayListOf(Point(3, 4)))
            .o(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .B()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(RouterTargetActivity::class.java.name, intent.component?.className)
        assertEquals("hello", intent.getStringExtra("text"))
        assertEquals(true, intent.getBooleanExtra("flag", false))
        assertEquals(3, intent.getIntExtra("count", 0))
        assertEquals(4096L, intent.getLongExtra("size", 0L))
        assertEquals(Point(1, 2), intent.getParcelableExtra<Point>("point"))
        assertEquals(arrayListOf(Point(3, 4)), intent.getParcelableArrayListExtra<Point>("points"))
        // Set by the route, and NEW_TASK because it starts from the application context
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun aPathWithNoRouteStartsNothing() {
        f.a.a.b.e.a.c().a("/test/router/none").Q("text", "hello").B()

        assertNull(shadowOf(app).nextStartedActivity)
    }
}
