// Stands for the servers of panel.example and portal.example other than the cabinet: the telemetry
// sinks (POST https://panel.example/api/telemetry/crash and .../probe, recorded and answered 200 {}),
// the geo assets geoip.dat and geosite.dat (https://portal.example/assets/<name>: bytes made here, of
// a size a test may change), and the release feed of the app (GET /api/releases/latest on both hosts,
// GitHub-release shaped: tag_name, body with the changelog, assets[] with the file's address) with its
// APK (/releases/<file name>), served with Range support (206 for "Range: bytes=N-"). The APK is made
// here too: a package com.belvetec.ang of the release's version with a filler asset, so that the
// app's check of a downloaded file passes for that version and no other. Also the delay test's
// https://www.gstatic.com/generate_204 (AppConfig.DEFAULT_DELAY_TEST_URL): an empty 204.
package stubs.server

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import java.util.WeakHashMap
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Panel {
    /** Every crash report and probe batch received: (User-Agent, JSON body). */
    val crashes = mutableListOf<Pair<String?, Map<String, Any?>>>()
    val probes = mutableListOf<Pair<String?, Map<String, Any?>>>()

    /** Size in bytes of each geo asset served. */
    val geoSizes = mutableMapOf("geoip.dat" to 120_000, "geosite.dat" to 90_000)
    val geoRequests = mutableListOf<String>()

    /** The release the feed announces; [apkVersion] is the version inside the file it serves. */
    var tag = "v3.7.0"
    var apkVersion = "3.7.0"
    var publishedAt = "2026-07-26T10:00:00Z"
    var body = """
        ## Что нового
        - [NEW] Ереван в подписке — Быстрый узел в Армении с автоподбором.
        - [FIX][TV] Пульт на всех экранах — Фокус виден с дивана.
        - [CRIT] Стабильность мобильной сети — Убрали обрывы при смене Wi-Fi ↔ моб.
        - [UI][PHONE] Экран обновления — Прогресс, список изменений, политика.
    """.trimIndent()
    /** The next file request stops after this many bytes (once), as a dropped connection would. */
    var cutNextAt: Int? = null
    /** The Range header of every file request, null when absent. */
    val fileRequests = mutableListOf<String?>()

    val apkName get() = "FastConnect_$apkVersion.apk"
    val apk: ByteArray by lazy { Apk.build("com.belvetec.ang", apkVersion) }

    fun geo(name: String): ByteArray = Random(name.hashCode().toLong()).let { rnd -> ByteArray(geoSizes.getValue(name)).also(rnd::nextBytes) }
}

private val panelsByState = WeakHashMap<StubState, Panel>()

/** The panel and portal part of the server's state; a reset of the state starts a new one. */
val StubState.panel: Panel get() = synchronized(panelsByState) { panelsByState.getOrPut(this) { Panel() } }

object PanelDomain : Domain {
    override fun register(r: Router) {
        r.post("/api/telemetry/crash", "panel.example") { c -> c.state.panel.crashes += c.header("User-Agent") to c.body; emptyMap<String, Any>() }
        r.post("/api/telemetry/probe", "panel.example") { c -> c.state.panel.probes += c.header("User-Agent") to c.body; emptyMap<String, Any>() }

        r.get("/generate_204", "www.gstatic.com") { Reply(204, ByteArray(0), "text/plain") }

        r.get("/assets/{name}", "portal.example") { c ->
            val name = c.params.getValue("name")
            if (name !in c.state.panel.geoSizes) throw HttpError(404, "Not Found")
            c.state.panel.geoRequests += name
            Reply(200, c.state.panel.geo(name), "application/octet-stream")
        }

        for (host in listOf("panel.example", "portal.example")) {
            r.get("/api/releases/latest", host) { c ->
                val p = c.state.panel
                mapOf(
                    "tag_name" to p.tag, "name" to "FastConnect ${p.tag.removePrefix("v")}", "body" to p.body,
                    "published_at" to p.publishedAt, "prerelease" to false,
                    "assets" to listOf(mapOf("name" to p.apkName, "size" to p.apk.size, "browser_download_url" to "https://$host/releases/${p.apkName}")),
                )
            }
            r.get("/releases/{name}", host) { c -> file(c) }
        }
    }

    private fun file(c: Call): Reply {
        val p = c.state.panel
        if (c.params["name"] != p.apkName) throw HttpError(404, "Not Found")
        val range = c.header("Range")
        p.fileRequests += range
        val start = range?.let { Regex("bytes=(\\d+)-").matchEntire(it.trim()) }?.groupValues?.get(1)?.toInt() ?: 0
        if (start >= p.apk.size) throw HttpError(416, "Range Not Satisfiable")
        val headers = mutableMapOf("Accept-Ranges" to "bytes")
        if (range != null) headers["Content-Range"] = "bytes $start-${p.apk.size - 1}/${p.apk.size}"
        val cut = p.cutNextAt.also { p.cutNextAt = null }
        return Reply(if (range != null) 206 else 200, p.apk.copyOfRange(start, p.apk.size), "application/vnd.android.package-archive", headers, cut)
    }
}

/** Makes a minimal APK: a binary AndroidManifest.xml (package, versionCode, versionName) and a filler asset. */
object Apk {
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    fun build(pkg: String, version: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write(manifest(pkg, version))
            zip.closeEntry()
            // Stored, not deflated, so the file is about as large as a real update.
            val filler = ByteArray(400_000).also { Random(version.hashCode().toLong()).nextBytes(it) }
            zip.putNextEntry(ZipEntry("assets/filler.bin").apply {
                method = ZipEntry.STORED; size = filler.size.toLong(); crc = CRC32().apply { update(filler) }.value
            })
            zip.write(filler)
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    /** Android's binary XML of <manifest package versionCode versionName><application hasCode="false"/></manifest>. */
    private fun manifest(pkg: String, version: String): ByteArray {
        // Attribute names with a resource id come first in the pool, in the order of the id map.
        val strings = listOf("versionCode", "versionName", "hasCode", "android", ANDROID_NS, "package", "manifest", "application", pkg, version)
        val ids = intArrayOf(0x0101021b, 0x0101021c, 0x0101000c)
        fun idx(s: String) = strings.indexOf(s)
        val code = version.split('.', '-').mapNotNull { it.toIntOrNull() }.take(3).fold(0) { acc, n -> acc * 100 + n }

        val pool = chunk(0x0001, 28) { h, b ->
            val data = ByteArrayOutputStream()
            val offsets = strings.map { s -> data.size().also { data.write(le16(s.length)); s.forEach { ch -> data.write(le16(ch.code)) }; data.write(le16(0)) } }
            while (data.size() % 4 != 0) data.write(0)
            h.putInt(strings.size).putInt(0).putInt(0).putInt(28 + 4 * strings.size).putInt(0)
            offsets.forEach { b.write(le32(it)) }
            b.write(data.toByteArray())
        }
        val idMap = chunk(0x0180, 8) { _, b -> ids.forEach { b.write(le32(it)) } }
        val nsStart = chunk(0x0100, 16) { h, b -> h.putInt(1).putInt(-1); b.write(le32(idx("android"))); b.write(le32(idx(ANDROID_NS))) }
        val nsEnd = chunk(0x0101, 16) { h, b -> h.putInt(1).putInt(-1); b.write(le32(idx("android"))); b.write(le32(idx(ANDROID_NS))) }
        fun start(name: String, attrs: List<IntArray>) = chunk(0x0102, 16) { h, b ->
            h.putInt(1).putInt(-1)
            b.write(le32(-1)); b.write(le32(idx(name)))
            b.write(le16(20)); b.write(le16(20)); b.write(le16(attrs.size)); b.write(le16(0)); b.write(le16(0)); b.write(le16(0))
            // Each attribute: namespace, name, raw string, then the typed value (size 8, type, data).
            attrs.forEach { a -> b.write(le32(a[0])); b.write(le32(a[1])); b.write(le32(a[2])); b.write(le16(8)); b.write(0); b.write(a[3]); b.write(le32(a[4])) }
        }
        fun end(name: String) = chunk(0x0103, 16) { h, b -> h.putInt(1).putInt(-1); b.write(le32(-1)); b.write(le32(idx(name))) }
        val ns = idx(ANDROID_NS)
        val manifestTag = start("manifest", listOf(
            intArrayOf(ns, idx("versionCode"), -1, 0x10, code),
            intArrayOf(ns, idx("versionName"), idx(version), 0x03, idx(version)),
            intArrayOf(-1, idx("package"), idx(pkg), 0x03, idx(pkg)),
        ))
        val appTag = start("application", listOf(intArrayOf(ns, idx("hasCode"), -1, 0x12, 0)))
        val body = listOf(pool, idMap, nsStart, manifestTag, appTag, end("application"), end("manifest"), nsEnd)
        return chunk(0x0003, 8) { _, b -> body.forEach(b::write) }
    }

    /** A chunk: type, header size, total size, then [headerSize] - 8 more header bytes and the body. */
    private fun chunk(type: Int, headerSize: Int, fill: (ByteBuffer, ByteArrayOutputStream) -> Unit): ByteArray {
        val header = ByteBuffer.allocate(headerSize - 8).order(ByteOrder.LITTLE_ENDIAN)
        val body = ByteArrayOutputStream()
        fill(header, body)
        val size = headerSize + body.size()
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(type.toShort()).putShort(headerSize.toShort()).putInt(size).put(header.array()).put(body.toByteArray()).array()
    }

    private fun le16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
    private fun le32(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
}
