/*
 * Starting FlipLauncher registers it with FlipApplication and leaves it with a state manager in
 * the NORMAL state.
 */
package com.miui.fliphome

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class LauncherStartTest {
    @Test
    fun launcherStartsAndJoinsTheApplication() {
        // setup() takes the activity through create to resume before the checks.
        val launcher = Robolectric.buildActivity(FlipLauncher::class.java).setup().get()
        assertSame(launcher, FlipApplication.getLauncher())
        assertNotNull(launcher.stateManager)
        assertSame(LauncherState.NORMAL, launcher.stateManager.state)
    }
}
