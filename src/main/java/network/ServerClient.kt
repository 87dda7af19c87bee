/*
 * Performs blocking HTTP exchanges with the chat server and reduces each one to a ServerResult.
 * call and upload first need a server address and then a network, and otherwise fail with HTTP
 * code 0. Both send with a fixed length, read the reply in answer and disconnect in every case.
 * query and segment build the path parts that callers append to the base.
 */
package network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/**
 * The HTTP calls to the chat server ([NetworkUtil.getServerUrl]): JSON in and out with HttpURLConnection,
 * and the multipart file upload. Blocking: call it from a background thread.
 */
internal object ServerClient {

    /**
     * One Gson instance for the JSON mapping; RemoteMessage.toMessage also uses it for meta.
     */
    val gson = Gson()

    /**
     * Timeouts in milliseconds: 10 s to connect, and 30 s to read unless call is given another
     * read timeout.
     */
    private const val CONNECT_TIMEOUT = 10_000
    private const val READ_TIMEOUT = 30_000

    /**
     * Builds a query string from the pairs whose values are not null, with each key and value
     * URL-encoded. For example, ("limit" to 20, "before" to null) gives "?limit=20", and when no
     * pairs remain the result is an empty string.
     */
    fun query(vararg pairs: Pair<String, Any?>): String =
        pairs.filter { it.second != null }.joinToString("&", prefix = "?") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.toString(), "UTF-8")
        }.takeIf { it != "?" } ?: ""

    /**
     * URLEncoder encodes a space as "+", which stands for a space only in form data, so it becomes
     * %20 for a path segment. A literal "+" is already encoded as %2B and is not affected; "a b"
     * becomes "a%20b".
     */
    fun segment(id: String): String = URLEncoder.encode(id, "UTF-8").replace("+", "%20")

    /** Sends [body] (a JSON object, or none) with [method] to [path] and reads the JSON object answered. */
    fun call(method: String, path: String, body: JsonObject? = null, readTimeout: Int = READ_TIMEOUT): ServerResult<JsonObject> {
        // The address is checked before the network, so when both are missing the result is
        // no_server.
        val base = NetworkUtil.getServerUrl()
            ?: return ServerResult.failure(ServerResult.ERROR_NO_SERVER, "No server_url is set")
        if (!NetworkUtil.isNetworkAvailable()) {
            return ServerResult.failure(ServerResult.ERROR_NO_NETWORK, "No network")
        }
        var connection: HttpURLConnection? = null
        return try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends as io_error.
            connection = (URL(base + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = CONNECT_TIMEOUT
                this.readTimeout = readTimeout
                setRequestProperty("Accept", "application/json")
            }
            if (body != null) {
                // The body becomes UTF-8 bytes first because fixed-length streaming needs the
                // exact byte count, which differs from the character count for non-ASCII text.
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            answer(connection)
        } catch (e: IOException) {
            // Any IOException, at whatever stage, becomes io_error with HTTP code 0.
            ServerResult.failure(ServerResult.ERROR_IO, e.message)
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection?.disconnect()
        }
    }

    /**
     * Uploads [file] as the multipart part "file" (with [fields] as plain parts) to [path], reporting the bytes
     * written so far to [progress].
     */
    fun upload(
        path: String,
        file: File,
        contentType: String,
        fields: Map<String, String?>,
        progress: ((sent: Long, total: Long) -> Unit)?,
    ): ServerResult<JsonObject> {
        val base = NetworkUtil.getServerUrl()
            ?: return ServerResult.failure(ServerResult.ERROR_NO_SERVER, "No server_url is set")
        if (!NetworkUtil.isNetworkAvailable()) {
            return ServerResult.failure(ServerResult.ERROR_NO_NETWORK, "No network")
        }
        // The random boundary makes it very unlikely that the file's bytes contain it.
        val boundary = "----siq" + UUID.randomUUID().toString().replace("-", "")
        val head = StringBuilder()
        for ((name, value) in fields) {
            // Null fields are left out entirely rather than sent empty.
            if (value == null) continue
            head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n")
        }
        // The file part's header comes last in head; quotes are stripped from the name so the
        // quoted filename stays well formed.
        head.append("--").append(boundary).append("\r\n")
            .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
            .append(file.name.replace("\"", "")).append("\"\r\n")
            .append("Content-Type: ").append(contentType).append("\r\n\r\n")
        val headBytes = head.toString().toByteArray(Charsets.UTF_8)
        val tailBytes = "\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8)
        // The content length is head plus file plus tail, for example 200 + 10000 + 47 bytes, and
        // the bytes written below must add up to exactly that.
        val total = file.length()
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(base + path).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT
                readTimeout = READ_TIMEOUT
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                setFixedLengthStreamingMode(headBytes.size + total + tailBytes.size)
            }
            connection.outputStream.use { out ->
                out.write(headBytes)
                // Progress counts only file bytes, not the multipart head or tail, so sent reaches
                // total once the whole file is written.
                var sent = 0L
                file.inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        sent += n
                        // Called on the uploading thread after every read; a 20000-byte file read
                        // in full buffers reports 8192, 16384 and then 20000.
                        progress?.invoke(sent, total)
                    }
                }
                // The tail starts with CRLF to end the file part, then the closing boundary with
                // its trailing "--".
                out.write(tailBytes)
            }
            answer(connection)
        } catch (e: IOException) {
            ServerResult.failure(ServerResult.ERROR_IO, e.message)
        } finally {
            connection?.disconnect()
        }
    }

    private fun answer(connection: HttpURLConnection): ServerResult<JsonObject> {
        // Reading responseCode sends the request if it has not gone yet, and waits for the status.
        val code = connection.responseCode
        // Error statuses carry their body in errorStream, which can be null; in that case the text
        // is empty.
        val stream: InputStream? = if (code in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.use { readAll(it) }.orEmpty()
        val json: JsonElement? = try {
            if (text.isBlank()) null else JsonParser.parseString(text)
        } catch (e: RuntimeException) {
            null
        }
        val obj = json?.takeIf { it.isJsonObject }?.asJsonObject
        if (code in 200..299) {
            // A 2xx answer counts only when it is a JSON object; anything else, an empty body
            // included, fails as bad_answer with the real code.
            return if (obj != null) ServerResult(obj, code)
            else ServerResult.failure("bad_answer", "The server's answer is not a JSON object", code)
        }
        // For other statuses, the name and message come from an "error" object; without one, the
        // name is "http_" plus the code, so a 503 with no body gives "http_503".
        val error = obj?.get("error")?.takeIf { it.isJsonObject }?.asJsonObject
        return ServerResult(
            null, code,
            error?.get("code")?.takeUnless { it.isJsonNull }?.asString ?: "http_$code",
            error?.get("message")?.takeUnless { it.isJsonNull }?.asString,
        )
    }

    private fun readAll(input: InputStream): String {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            out.write(buffer, 0, n)
        }
        // The whole body is decoded as UTF-8 at once, so multibyte characters split across buffers
        // decode correctly.
        return out.toString("UTF-8")
    }
}
