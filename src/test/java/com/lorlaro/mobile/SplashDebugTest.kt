/*
 * Checks that the debug splash screen shows a picker listing every age-signal option, and that the
 * option picked decides whether the main screen loads or shows the under-aged message;
 * pickInSplash makes one pick and returns the main activity that opens.
 */
package com.lorlaro.mobile

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The debug build's age-signal picker: run with the debug profile. */
class SplashDebugTest : HostedTest() {

    private fun pickInSplash(option: DebugAgeSignalOption): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val list: ListView = dialog()!!.listView
        assertEquals(DebugAgeSignalOption.entries.map { it.label }, (0 until list.count).map { list.adapter.getItem(it) })
        // The option's ordinal serves as its row position, which holds only because the check
        // above requires the rows to follow the enum's order.
        list.performItemClick(null, option.ordinal, 0)
        assertTrue(splash.isFinishing)
        return openMain()
    }

    @Test fun `the picker lists every option and its pick decides the age check`() {
        assertTrue(BuildConfig.DEBUG)
        gating(60, true)
        assertEquals(home, loaded(pickInSplash(DebugAgeSignalOption.VERIFIED_ADULT)))
        val refused = pickInSplash(DebugAgeSignalOption.SUPERVISED_BOUNDS_13_TO_15)
        assertEquals(refused.getString(R.string.under_aged), message())
    }
}
