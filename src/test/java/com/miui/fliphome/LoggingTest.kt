package com.miui.fliphome

import androidx.test.ext.junit.runners.AndroidJUnit4
import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.core.FileAppender
import com.miui.creation.logger.FLLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.slf4j.LoggerFactory
import org.robolectric.shadows.ShadowLog
import java.io.File

/** J31: FLLog writes to logcat and, for file-marked, warning and error events, to files/app.log. */
@RunWith(AndroidJUnit4::class)
class LoggingTest {
    /** The file the running logback writes; configured once per process, by its first start. */
    private fun appLog(): File {
        val async = (LoggerFactory.getILoggerFactory() as LoggerContext).getLogger("FlipHome")
            .getAppender("ASYNC_APP_FILE") as AsyncAppender
        return File((async.getAppender("APP_FILE") as FileAppender<*>).file)
    }

    @Test
    fun logsReachLogcatAndTheAppLogFile() {
        val token = "t" + System.nanoTime()
        FLLog.fi("LoggingTest", "marked $token")
        FLLog.w("LoggingTest", "warning $token")
        FLLog.d("LoggingTest", "plain $token")

        assertTrue(SupportFixtures.waitFor { ShadowLog.getLogs().any { it.msg.contains("plain $token") } })
        assertTrue(SupportFixtures.waitFor { ShadowLog.getLogs().any { it.msg.contains("warning $token") } })

        assertTrue(SupportFixtures.waitFor { appLog().let { it.exists() && it.readText().contains("warning $token") } })
        val file = appLog()
        assertEquals("app.log", file.name)
        assertEquals("files", file.parentFile!!.name)
        // the app's own files directory (Robolectric keeps it under the temp directory), not the host's /data
        assertTrue(file.path, file.canonicalPath.startsWith(File(System.getProperty("java.io.tmpdir")!!).canonicalPath))
        val text = file.readText()
        assertTrue(text.contains("marked $token"))
        assertFalse(text.contains("plain $token"))
    }
}
