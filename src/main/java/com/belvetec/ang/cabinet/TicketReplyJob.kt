package com.belvetec.ang.cabinet

/** Sends a reply to the open ticket of FastConnectTicketChatActivity. */
class TicketReplyJob(
    private val activity: FastConnectTicketChatActivity,
    private val msg: String,
) {
    suspend operator fun invoke(): Any {
        // Admins reply through the admin call; everyone else uses replyToTicket.
        return if (activity.isAdmin()) activity.api.replyAdminTicket(activity.ticketId, msg)
        else activity.api.replyToTicket(activity.ticketId, msg)
    }
}
