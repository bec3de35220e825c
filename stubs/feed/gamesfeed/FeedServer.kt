// Stand-in for the games feed at games-feed.example, which can't be had here: a small HTTP server
// on 127.0.0.1 that serves the files of one folder (the games file and the images it names), and
// answers 404 for anything else. The port is the one given, or any free one for 0.
package gamesfeed

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class FeedServer(private val folder: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The address that the folder's files are served under, ending in a slash. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path)
            if (file.isFile) {
                val body = file.readBytes()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
