/*
 * ValueConsumer that releases surface resources when it receives a value, ignoring the value
 * itself. Kind 0 releases a Surface and a SurfaceTexture; kind 1 and any other kind close a
 * SurfaceOutputHandle and unregister the Surface mapped to it from a SurfaceProcessor's or
 * PairedSurfaceProcessor's GlRenderer.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceCloser implements ValueConsumer {

    public final int kind;

    public final Object target;

    public final Object payload;

    public SurfaceCloser(int kind, Object target, Object payload) {
        this.kind = kind;

        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((Surface) target).release();
                ((SurfaceTexture) payload).release();
                return;
            case 1:
                SurfaceProcessor processor = (SurfaceProcessor) target;
                SurfaceOutputHandle output = (SurfaceOutputHandle) payload;
                // The handle is closed first; the renderer is touched only if the processor's map
                // still held a surface for it, so a repeated call just closes the handle again and
                // skips the renderer.
                output.close();
                Surface surface = (Surface) processor.surfaces.remove(output);
                if (surface != null) {
                    GlRenderer renderer = processor.renderer;
                    // Unregistering is gated by these checks on the renderer's initialized flag
                    // and its GL thread, so this path is meant to run on that thread.
                    Checks.checkState(renderer.initialized, true);
                    Checks.checkThread(renderer.glThread);
                    renderer.unregisterOutputSurface(surface, true);
                    return;
                }
                return;
            default:
                // Same sequence as kind 1, applied to the paired processor's surface map and
                // renderer.
                PairedSurfaceProcessor pairedProcessor = (PairedSurfaceProcessor) target;
                SurfaceOutputHandle output2 = (SurfaceOutputHandle) payload;
                output2.close();
                Surface surface2 = (Surface) pairedProcessor.surfaces.remove(output2);
                if (surface2 != null) {
                    GlRenderer renderer2 = pairedProcessor.renderer;
                    Checks.checkState(renderer2.initialized, true);
                    Checks.checkThread(renderer2.glThread);
                    renderer2.unregisterOutputSurface(surface2, true);
                    return;
                }
                return;
        }
    }
}
