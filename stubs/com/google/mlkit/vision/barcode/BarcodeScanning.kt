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
    private val formats = options.formats.map { zxingFormats.getValue(it) }
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(
            // ZXing reads a UPC-A code as an EAN-13 starting with 0 unless UPC-A is asked for too;
            // ML Kit names it UPC-A, so a scanner without that format skips it.
            DecodeHintType.POSSIBLE_FORMATS to formats + BarcodeFormat.UPC_A,
            DecodeHintType.TRY_HARDER to true,
        ))
    }

    override fun process(image: ImageProxy): List<Barcode> {
        val source = PlanarYUVLuminanceSource(
            image.luminance, image.width, image.height, 0, 0, image.width, image.height, false
        )
        return try {
            val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            if (result.barcodeFormat in formats) listOf(Barcode(result.text)) else emptyList()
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
            Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
        )
    }
}
