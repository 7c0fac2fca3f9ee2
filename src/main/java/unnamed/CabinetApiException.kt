package unnamed

/** A non-2xx answer of the cabinet API: its status [code] and raw [body] (see [ApiException]). */
class CabinetApiException(code: Int, body: String) : ApiException(code, body)
