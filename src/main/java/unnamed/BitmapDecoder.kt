/*
 * Decodes one image from the given source into a BitmapWrapper while holding a permit of the given
 * semaphore, so the permits bound how many decodes run at once; the closeable is closed whether
 * decoding succeeds or throws.
 */
package unnamed

import android.graphics.ImageDecoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class BitmapDecoder(private val source: ImageDecoder.Source, private val closeable: AutoCloseable, private val options: DecodeOptions, private val mutex: Semaphore) : ImageSource {

    public override suspend fun decode(): DecodeResult {
        return mutex.withPermit {
            closeable.use {
                // HeaderListener receives this flag holder, and its value is read only after
                // decodeBitmap has returned.
                val isSampled = Ref.BooleanRef()
                DecodeResult(BitmapWrapper(ImageDecoder.decodeBitmap(source, HeaderListener(this, isSampled))), isSampled.element)
            }
        }
    }
}
