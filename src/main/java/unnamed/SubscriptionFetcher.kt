/*
 * Starts a SuspendFunction chain at step 0 of the settings pipeline, passing source in two
 * positions and setting hasApi only when filter is non-null, and returns whatever proceed yields.
 */
package unnamed

internal class SubscriptionFetcher(
    private val source: LoginRequest,
    private val settings: LoginRepository,
    private val cache: Cache,
    private val handler: EventHandler,
    private val filter: ApiResponse?
) {
    suspend fun fetch(): Any? {
        return SuspendFunction(
            source,
            settings.pipeline.steps,
            0,
            source,
            cache,
            handler,
            hasApi = filter != null,
        ).proceed()
    }
}
