/*
 * Checks small helpers on their own. ErrorFlagOutputStream passes writes to the stream it wraps
 * and records a failure in a shared WriteStatus instead of throwing. LocationHelper reads the
 * vertical accuracy, and the outline classes only forward to platform and JDK constructors.
 */
package com.lorlaro.mobile

import android.content.res.loader.ResourcesLoader
import android.location.Location
import app.core.ErrorFlagOutputStream
import app.core.LocationHelper
import app.core.WriteStatus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.FileOutputStream
import java.io.IOException
import com.google.firebase.ExternalSyntheticApiModelOutline0 as Platform
import com.lorlaro.mobile.internal.jdk8.ExternalSyntheticApiModelOutline0 as Jdk

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @get:Rule val folder = TemporaryFolder()

    @Test fun `ErrorFlagOutputStream writes a file, and a failure only sets writeFailed`() {
        val file = folder.newFile()
        val status = WriteStatus()
        ErrorFlagOutputStream(status, FileOutputStream(file)).use {
            it.write(1)
            // Offset 1 and length 2 take the bytes 3 and 4, so the file holds 1, 3, 4.
            it.write(byteArrayOf(2, 3, 4), 1, 2)
            it.flush()
        }
        assertArrayEquals(byteArrayOf(1, 3, 4), file.readBytes())
        assertFalse(status.writeFailed)
        // Writing to an already closed FileOutputStream fails with an IOException; reaching the
        // next line shows the wrapper kept it in and set the flag on the same WriteStatus.
        val closed = FileOutputStream(file).apply { close() }
        ErrorFlagOutputStream(status, closed).write(5)
        assertTrue(status.writeFailed)
    }

    @Test fun `the vertical accuracy is the location's, or null`() {
        val location = Location("gps")
        // Without a vertical accuracy set on the location, the result is null rather than zero.
        assertNull(LocationHelper.getVerticalAccuracy(null, location))
        location.verticalAccuracyMeters = 2.5f
        // The float 2.5 is exact in binary, so comparing it as a Double with zero tolerance holds.
        assertEquals(2.5, LocationHelper.getVerticalAccuracy(null, location)!!, 0.0)
    }

    @Test fun `the outline helpers forward to their platform and JDK calls`() {
        assertTrue(Platform.newResourcesLoader() is ResourcesLoader)
        // The spliterator is walked sequentially and must give back the list's elements in order.
        assertEquals(listOf(1, 2), java.util.stream.StreamSupport.stream(
            Platform.spliteratorOf(listOf(1, 2) as java.util.Collection<*>), false).toList())
        val cause = IOException("disk")
        assertSame(cause, Jdk.newUncheckedIOException(cause).cause)
        assertSame(cause, Jdk.newDirectoryIteratorException(cause).cause)
        assertEquals("reason", Jdk.newFileSystemException("a", "b", "reason")!!.reason)
    }
}
