// Stand-in for the bookshop's two servers, which can't be had here: on this machine's loopback it
// serves the version gating file from [gatingFile] (404 while there is none) and takes the age
// range logs that the app posts, keeping their bodies in order. The app reaches it when the
// system property "bookshop.server" is set to its url.
package bookshop

import android.util.Log
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class BookshopServer(private val gatingFile: File) : Closeable {
    val ageRangeLogs: MutableList<String> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/general/android-version-gating.json") { exchange ->
            if (gatingFile.isFile) respond(exchange, 200, gatingFile.readBytes())
            else respond(exchange, 404, ByteArray(0))
        }
        server.createContext("/api/device/logAgeRange") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            Log.i("BookshopServer", "logAgeRange: $body")
            ageRangeLogs += body
            respond(exchange, 200, ByteArray(0))
        }
        server.start()
    }

    private fun respond(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
