// Stands for the servers the app talks to that cannot be had here: the cabinet API
// (https://cabinet.vpn-service.example/api/cabinet/..., fallback host sub.vpn-service.example) and, as
// later domain files add them, the other hosts of stubs/hosts. One HTTPS server on 127.0.0.1:443 inside
// the test JVM, with the certificate of stubs/tls; the JVM's names point at it through
// -Djdk.net.hosts.file=stubs/hosts (surefire argLine), never through a host in the app's code.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.Security
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** Path prefix of the cabinet API. */
const val API = "/api/cabinet"

/** One domain (auth, balance, devices, ...): one file with one object that adds its routes. */
fun interface Domain {
    fun register(r: Router)
}

/**
 * Entry point for tests: `StubServer.start()` starts the server once and returns its state, where
 * tests read and mark things (for example a deep-link approval or a paid payment).
 */
object StubServer {
    /** Every domain served; a new domain file adds its object here. */
    private val domains = listOf<Domain>(AuthDomain, AccountDomain, BonusDomain, ConfigDomain, SupportDomain, AdminDomain)

    /** The stubs/ folder: -Dstubs.dir, else "stubs" under the working directory. */
    val dir = File(System.getProperty("stubs.dir") ?: "stubs")
    private const val PASSWORD = "changeit"
    // Robolectric loads this class once per sandbox class loader; the JVM-wide holder lets a
    // later copy take the port over from an earlier one.
    private const val HOLDER = "stubs.server.running"
    private val router = Router().also { r -> domains.forEach { it.register(r) } }
    private var server: HttpServer? = null
    @Volatile private var current: StubState? = null

    /** The state of the running server; starts it when needed. */
    val state: StubState get() = start()

    /** Starts the server unless it runs already (idempotent) and returns its state. */
    @Synchronized fun start(): StubState {
        val props = System.getProperties()
        if (server == null || props[HOLDER] !== server) {
            (props[HOLDER] as? HttpServer)?.stop(0)
            server = open()
            props[HOLDER] = server
        }
        return current ?: reset()
    }

    /** Drops every change: a fresh state from server/seed.json. */
    @Synchronized fun reset(): StubState =
        StubState.load(File(dir, "server/seed.json")).also { current = it }

    private fun open(): HttpsServer {
        val keys = KeyStore.getInstance("PKCS12")
        File(dir, "tls/stub.p12").inputStream().use { keys.load(it, PASSWORD.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE")
        kmf.init(keys, PASSWORD.toCharArray())
        // Under Robolectric, Conscrypt comes first among the providers and SunJSSE cannot start its engine.
        val tls = SSLContext.getInstance("TLS", if (Security.getProvider("Conscrypt") != null) "Conscrypt" else "SunJSSE")
        tls.init(kmf.keyManagers, null, null)
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(tls)
        https.createContext("/") { dispatch(it) }
        https.start()
        return https
    }

    private fun dispatch(ex: HttpExchange) {
        val reply = try {
            val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
            val (route, params) = router.find(ex.requestMethod, host, ex.requestURI.rawPath)
                ?: throw HttpError(404, "Not Found")
            val st = current ?: reset()
            synchronized(st) { Reply.of(route.handler(Call(ex, params, st))) }
        } catch (e: HttpError) {
            Reply(e.status, mapOf("detail" to e.detail))
        } catch (e: Exception) {
            Reply(500, mapOf("detail" to "Internal Server Error: $e"))
        }
        val bytes = when (val b = reply.body) {
            is ByteArray -> b
            is String -> if (reply.type.startsWith("application/json")) json.toJson(b).toByteArray() else b.toByteArray()
            else -> json.toJson(b ?: emptyMap<String, Any>()).toByteArray()
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** JSON as the server writes it: null fields kept, like the real API's schemas. */
val json: Gson = GsonBuilder().serializeNulls().create()

/** An error answer: [status] with the body {"detail": detail}. */
class HttpError(val status: Int, val detail: Any?) : RuntimeException("$status $detail")

/** A handler's answer when it is not a plain 200 JSON body; a handler may return a Map or List instead. */
class Reply(
    val status: Int,
    val body: Any?,
    val type: String = "application/json",
    val headers: Map<String, String> = emptyMap(),
) {
    companion object {
        fun of(result: Any?): Reply = result as? Reply ?: Reply(200, result)
    }
}

class Route(val method: String, val host: String?, val pattern: Regex, val names: List<String>, val handler: (Call) -> Any?)

/** Routes by method, path ("/a/{id}/b" binds id) and, where given, Host. */
class Router {
    private val routes = mutableListOf<Route>()

    fun get(path: String, host: String? = null, handler: (Call) -> Any?) = add("GET", path, host, handler)
    fun post(path: String, host: String? = null, handler: (Call) -> Any?) = add("POST", path, host, handler)
    fun put(path: String, host: String? = null, handler: (Call) -> Any?) = add("PUT", path, host, handler)
    fun patch(path: String, host: String? = null, handler: (Call) -> Any?) = add("PATCH", path, host, handler)
    fun delete(path: String, host: String? = null, handler: (Call) -> Any?) = add("DELETE", path, host, handler)

    private fun add(method: String, path: String, host: String?, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex(path.split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) })
        routes += Route(method, host, pattern, names, handler)
    }

    fun find(method: String, host: String, path: String): Pair<Route, Map<String, String>>? {
        for (r in routes) {
            if (r.method != method || (r.host != null && r.host != host)) continue
            val m = r.pattern.matchEntire(path) ?: continue
            return r to r.names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
        }
        return null
    }
}

/** One request as a handler sees it: path [params], [query], JSON [body], the caller's account. */
class Call(private val ex: HttpExchange, val params: Map<String, String>, val state: StubState) {
    val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    /** The request body as sent. */
    val bytes: ByteArray by lazy { ex.requestBody.readBytes() }

    val body: Map<String, Any?> by lazy {
        val text = bytes.toString(Charsets.UTF_8)
        if (text.isBlank()) emptyMap()
        else try {
            @Suppress("UNCHECKED_CAST")
            json.fromJson(text, Map::class.java) as Map<String, Any?>
        } catch (e: Exception) {
            throw HttpError(422, "Body must be a JSON object")
        }
    }

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    /** A required non-blank string field of the body; 422 otherwise. */
    fun string(name: String): String =
        (body[name] as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Field '$name' is required")

    fun optString(name: String): String? = (body[name] as? String)?.trim()?.takeIf { it.isNotEmpty() }

    /** A required integer field of the body; 422 otherwise. */
    fun int(name: String): Int = (body[name] as? Number)?.toInt() ?: throw HttpError(422, "Field '$name' must be a number")

    /** The account of the Bearer token: 401 for a missing, unknown or expired token, 403 when blocked. */
    fun account(): Account {
        val token = header("Authorization")?.removePrefix("Bearer ")?.trim()
        val acc = state.accountOfAccessToken(token) ?: throw HttpError(401, "Could not validate credentials")
        if (acc.blocked) throw HttpError(403, "User is blocked")
        return acc
    }

    /** The caller's account when its role_level is above 0; 403 otherwise. */
    fun admin(): Account = account().also { if (it.roleLevel <= 0) throw HttpError(403, "Admin access required") }
}
