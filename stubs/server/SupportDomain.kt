// Stands for the cabinet server's support desk (/api/cabinet/tickets..., /info/..., /media/...): the
// users' tickets with the messages of both sides, the queue, the support team's stats, the FAQ pages,
// the legal documents and the photos of messages. Its starting data is stubs/server/support.json (and
// the images of stubs/server/media/); the admin side of the tickets is AdminDomain.
package stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.util.UUID

class TicketMessage(
    var id: Int = 0,
    var fromAdmin: Boolean = false,
    var text: String = "",
    /** Id of a stored photo ([Support.media]), or null. */
    var mediaId: String? = null,
    var createdAt: Long = now(),
    /** seed only: how long ago the message was written. */
    var minutesAgo: Long? = null,
)

class Ticket(
    var id: Int = 0,
    var userId: Int = 0,
    var subject: String = "",
    /** open (waits for support), answered (support replied last) or closed. */
    var status: String = "open",
    var createdAt: Long = now(),
    var updatedAt: Long = now(),
    var messages: MutableList<TicketMessage> = mutableListOf(),
)

class Media(val bytes: ByteArray, val mime: String)

/** A push the server sent through FCM, which is not rebuilt: it is only recorded here. */
class Push(val userId: Int, val title: String, val body: String, val type: String)

class Support(
    var stats: MutableMap<String, Any?> = mutableMapOf(),
    var faq: MutableList<MutableMap<String, Any?>> = mutableListOf(),
    var legal: MutableMap<String, MutableMap<String, Any?>> = mutableMapOf(),
    var tickets: MutableList<Ticket> = mutableListOf(),
) {
    @Transient val media = mutableMapOf<String, Media>()
    @Transient val pushes = mutableListOf<Push>()

    fun ticket(id: String): Ticket = tickets.find { it.id.toString() == id } ?: throw HttpError(404, "Ticket not found")

    fun addMessage(st: StubState, t: Ticket, fromAdmin: Boolean, text: String, mediaId: String?) {
        if (t.status == "closed") throw HttpError(400, "Ticket is closed")
        if (mediaId != null && mediaId !in media) throw HttpError(400, "Unknown media_file_id")
        t.messages += TicketMessage(st.nextId(), fromAdmin, text, mediaId)
        t.updatedAt = now()
        t.status = if (fromAdmin) "answered" else "open"
    }

    /** Tickets waiting for support, the longest waiting first. */
    fun queue(): List<Ticket> = tickets.filter { it.status == "open" }.sortedBy { it.updatedAt }

    fun store(bytes: ByteArray, mime: String): String = UUID.randomUUID().toString().also { media[it] = Media(bytes, mime) }

    companion object {
        private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

        fun load(dir: File, st: StubState): Support {
            val s = gson.fromJson(File(dir, "support.json").readText(), Support::class.java)
            val images = File(dir, "media").listFiles().orEmpty().associate { f -> f.name to s.store(f.readBytes(), "image/png") }
            for (t in s.tickets) {
                t.id = st.nextId()
                t.messages.forEach { m ->
                    m.id = st.nextId()
                    m.minutesAgo?.let { m.createdAt = now() - it * 60 }
                    m.mediaId = m.mediaId?.let { images[it] }
                }
                t.createdAt = t.messages.firstOrNull()?.createdAt ?: now()
                t.updatedAt = t.messages.lastOrNull()?.createdAt ?: now()
            }
            return s
        }
    }
}

object SupportDomain : Domain {
    private val STATUSES = setOf("open", "answered", "pending", "closed")

    override fun register(r: Router) {
        r.get("$API/tickets") { c ->
            val acc = c.account()
            val mine = c.state.support.tickets.filter { it.userId == acc.id }.sortedByDescending { it.updatedAt }
            mapOf("items" to mine.map { ticket(c, it, messages = false) }, "total" to mine.size)
        }

        r.post("$API/tickets") { c ->
            val acc = c.account()
            val subject = c.string("subject")
            if (subject.length < 3) throw HttpError(422, "Subject must be at least 3 characters")
            val t = Ticket(c.state.nextId(), acc.id, subject.take(255))
            c.state.support.addMessage(c.state, t, false, c.string("message"), c.optString("media_file_id"))
            c.state.support.tickets += t
            ticket(c, t, messages = true)
        }

        r.get("$API/tickets/queue") { c ->
            val acc = c.account()
            val items = c.state.support.queue().mapIndexedNotNull { i, t ->
                if (t.userId == acc.id) mapOf("ticket_id" to t.id, "position" to i + 1) else null
            }
            mapOf("items" to items)
        }

        r.get("$API/tickets/support-stats") { c -> c.account(); c.state.support.stats }

        r.get("$API/tickets/{id}") { c -> ticket(c, own(c), messages = true) }

        r.post("$API/tickets/{id}/messages") { c ->
            val t = own(c)
            c.state.support.addMessage(c.state, t, false, c.string("message"), c.optString("media_file_id"))
            ticket(c, t, messages = true)
        }

        r.post("$API/media/upload") { c ->
            c.account()
            val (bytes, mime) = c.filePart()
            if (!mime.startsWith("image/")) throw HttpError(415, "Only images are accepted")
            val id = c.state.support.store(bytes, mime)
            mapOf("file_id" to id, "media_type" to "photo", "media_url" to mediaUrl(c, id))
        }

        // Without a token, as the app's image loader asks; the id is not guessable.
        r.get("$API/media/{id}") { c ->
            val m = c.state.support.media[c.params["id"]] ?: throw HttpError(404, "Media not found")
            Reply(200, m.bytes, m.mime)
        }

        // Asked with or without a token.
        r.get("$API/info/faq") { c -> c.state.support.faq.filter { (it["language"] ?: "ru") == (c.query["language"] ?: "ru") } }

        r.get("$API/info/{slug}") { c ->
            c.state.support.legal[c.params["slug"]]?.plus("slug" to c.params["slug"]) ?: throw HttpError(404, "Page not found")
        }
    }

    private fun own(c: Call): Ticket {
        val acc = c.account()
        return c.state.support.ticket(c.params.getValue("id")).takeIf { it.userId == acc.id } ?: throw HttpError(404, "Ticket not found")
    }

    fun status(c: Call): String = c.string("status").takeIf { it in STATUSES } ?: throw HttpError(422, "Unknown status")

    fun mediaUrl(c: Call, id: String): String = "https://${c.header("Host")?.substringBefore(':') ?: "localhost"}$API/media/$id"

    /** A ticket as the API answers it; the admin side adds the author. */
    fun ticket(c: Call, t: Ticket, messages: Boolean, admin: Boolean = false): Map<String, Any?> {
        val last = t.messages.lastOrNull()
        val out = mutableMapOf<String, Any?>(
            "id" to t.id, "subject" to t.subject, "status" to t.status, "user_id" to t.userId,
            "created_at" to iso(t.createdAt), "updated_at" to iso(t.updatedAt),
            "messages_count" to t.messages.size, "last_message" to last?.text?.take(100),
            "last_message_from_admin" to (last?.fromAdmin ?: false),
        )
        if (messages) out["messages"] = t.messages.map { m ->
            mapOf(
                "id" to m.id, "message_text" to m.text, "is_from_admin" to m.fromAdmin, "created_at" to iso(m.createdAt),
                "media_type" to m.mediaId?.let { "photo" }, "media_file_id" to m.mediaId, "media_url" to m.mediaId?.let { mediaUrl(c, it) },
            )
        }
        if (admin) out["user"] = c.state.account(t.userId)?.let { c.state.user(it) }
        return out
    }
}

/** The form field "file" of a multipart/form-data body and its Content-Type; 422 when absent. */
fun Call.filePart(): Pair<ByteArray, String> {
    val boundary = header("Content-Type")?.takeIf { it.startsWith("multipart/form-data", ignoreCase = true) }
        ?.substringAfter("boundary=", "")?.trim('"')
        ?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "A multipart/form-data body is required")
    // ISO-8859-1 maps every byte to one char, so offsets in the text are offsets in the bytes.
    val text = String(bytes, Charsets.ISO_8859_1)
    for (part in text.split("--$boundary").drop(1)) {
        val head = part.substringBefore("\r\n\r\n", "")
        if (!Regex("name=\"file\"").containsMatchIn(head)) continue
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val mime = Regex("(?i)content-type:\\s*([^\\r\\n;]+)").find(head)?.groupValues?.get(1)?.trim() ?: "application/octet-stream"
        return content.toByteArray(Charsets.ISO_8859_1) to mime
    }
    throw HttpError(422, "Field 'file' is required")
}
