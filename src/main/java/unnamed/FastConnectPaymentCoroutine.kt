/*
 * Runs network checks for a list of hosts concurrently and creates a top-up payment whose result
 * either opens a payment page or shows a toast. testServers and retestServers start one async job
 * per host in the caller's scope on the IO dispatcher. All of those jobs get the same results
 * list, and each method returns only after every job has finished. createPayment calls the API off
 * the main thread and then uses the URL from the returned map to start FastConnectPaymentActivity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.FastConnectPaymentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class FastConnectPaymentCoroutine {

    // Starts one check per host on the IO dispatcher, then waits for each of them in order
    suspend fun testServers(
        scope: CoroutineScope,
        hosts: ArrayList<String>,
        results: ArrayList<Any?>,
    ) {
        val jobs = hosts.map { host ->
            scope.async(Dispatchers.IO) {
                testServer(host, results)
            }
        }
        // Awaiting in list order does not serialise the jobs, because they were all started above.
        // await rethrows a job's failure, which ends the loop before later jobs are awaited.
        for (job in jobs) {
            job.await()
        }
    }

    // Same as testServers, but runs the second kind of check for every host
    suspend fun retestServers(
        scope: CoroutineScope,
        hosts: ArrayList<String>,
        results: ArrayList<Any?>,
    ) {
        val jobs = hosts.map { host ->
            scope.async(Dispatchers.IO) {
                retestServer(host, results)
            }
        }
        for (job in jobs) {
            job.await()
        }
    }

    suspend fun createPayment(
        activity: Context,
        toastContext: Context,
        api: CabinetApi,
        amount: Int,
        method: String,
    ) {
        try {
            val result = withContext(Dispatchers.IO) {
                api.createTopUp(amount, method)
            }
            // payment_url takes priority. A missing or non-String value under it falls through to
            // confirmation_url, so if payment_url is null and confirmation_url is a string, the
            // second one is used.
            val url = result["payment_url"] as? String
                ?: result["confirmation_url"] as? String
            // An empty URL is treated like a missing one, so it shows the "created" toast instead
            // of opening a blank page.
            if (!url.isNullOrEmpty()) {
                activity.startActivity(
                    Intent(activity, FastConnectPaymentActivity::class.java)
                        .putExtra("url", url)
                )
            } else {
                Toast.makeText(toastContext, "Платёж создан", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any Exception from the API call, including one rethrown out of withContext, is shown
            // as a long toast with its message.
            Toast.makeText(toastContext, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
