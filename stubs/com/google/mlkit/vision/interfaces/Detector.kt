// Stand-in for ML Kit's detector interface (see BarcodeScanning.kt).
package com.google.mlkit.vision.interfaces

import androidx.camera.core.ImageProxy
import java.io.Closeable

interface Detector<T> : Closeable {
    fun process(image: ImageProxy): T
}
