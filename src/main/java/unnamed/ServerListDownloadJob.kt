/*
 * Two public constructors pick the kind: the context-only one gives kind 0, the one taking
 * progress gives kind 1. Kind 0 loads every stored server, passes the list to ServerPingLambda and
 * returns its non-null results, sorted. Kind 1 only shows a progress toast.
 */
package unnamed

import android.content.Context
import android.widget.Toast

import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

// kind 0 — обработка всех сохранённых серверов с сортировкой результата; kind 1 — тост с прогрессом скачивания.
class ServerListDownloadJob private constructor(private val kind: Int, private val context: Context?, private var progress: Int) : suspend (CoroutineScope) -> Any? {
    constructor(progress: Int, context: Context?) : this(1, context, progress)
    constructor(context: Context?) : this(0, context, 0)

    override suspend fun invoke(scope: CoroutineScope): Any? = run()
    private suspend fun run(): Any? {
        if (kind == 0) {
            val all = MmkvManager.decodeAllServerList()
            // An empty store returns an empty list without running ServerPingLambda; otherwise
            // nulls are dropped before sorting with SortComparator(18).
            return if (all.isEmpty()) emptyList<Any>() else runBlocking(
                block = ServerPingLambda(all, context, null, 7)
            ).let { (it as Iterable<*>).filterNotNull().sortedWith(SortComparator(18)) }
        }
        Toast.makeText(context, "Скачано ${progress}%", Toast.LENGTH_SHORT).show()
        return kotlin.Unit
    }
}
