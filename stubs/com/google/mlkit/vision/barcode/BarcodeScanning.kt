// Stand-in for ML Kit barcode scanning: its decoder is native Android code that can't load on the
// JVM. This scanner hands each frame on to ZXing, for the formats that its options ask for.
package com.google.mlkit.vision.barcode

import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.interfaces.Detector
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

class BarcodeScannerOptions private constructor(val formats: Set<Int>) {
    class Builder {
        private var formats = setOf<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) =
            apply { formats = setOf(format) + moreFormats.toSet() }

        fun build() = BarcodeScannerOptions(formats)
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}

class BarcodeScanner(options: BarcodeScannerOptions) : Detector<List<Barcode>> {
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(
            DecodeHintType.POSSIBLE_FORMATS to options.formats.map { zxingFormats.getValue(it) },
            DecodeHintType.TRY_HARDER to true,
        ))
    }

    override fun process(image: ImageProxy): List<Barcode> {
        val source = PlanarYUVLuminanceSource(
            image.luminance, image.width, image.height, 0, 0, image.width, image.height, false
        )
        return try {
            listOf(Barcode(reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (_: NotFoundException) {
            emptyList()
        } finally {
            reader.reset()
        }
    }

    override fun close() {}

    private companion object {
        val zxingFormats = mapOf(
            Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
            Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
        )
    }
}
