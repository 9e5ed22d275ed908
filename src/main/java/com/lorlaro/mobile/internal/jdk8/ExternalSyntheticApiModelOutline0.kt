/*
 * Static factories that build a java.io or java.nio.file exception from a cause or message parts
 * and return it without throwing, so the caller decides whether to throw.
 */
package com.lorlaro.mobile.internal.jdk8

import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.DirectoryIteratorException
import java.nio.file.FileSystemException

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newUncheckedIOException(cause: IOException): UncheckedIOException {
        return UncheckedIOException(cause)
    }

    @JvmStatic
    fun newDirectoryIteratorException(cause: IOException): DirectoryIteratorException {
        return DirectoryIteratorException(cause)
    }

    /**
     * Any of file, other or reason may be null, and each is passed to the constructor in that
     * order.
     */
    @JvmStatic
    fun newFileSystemException(file: String?, other: String?, reason: String?): FileSystemException? {
        return FileSystemException(file, other, reason)
    }

    @JvmStatic
    fun noop() {
    }
}
