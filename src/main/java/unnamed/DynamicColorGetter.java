/*
 * Maps a fixed integer selector to one MaterialDynamicColors getter and applies it to a
 * DynamicScheme passed as a raw Function argument. The selector is set once at construction, so an
 * instance always reads the same getter, and apply returns that getter's result unchanged as an
 * Object.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

/**
 * Function that applies one of the {@code MaterialDynamicColors} getters to a
 * {@link DynamicScheme}; {@code kind} selects the getter.
 */
public final class DynamicColorGetter implements Function {

    /**
     * Selector read by apply; 0 through 27 each pick their own getter, and every other value,
     * negatives included, falls through to the default one.
     */
    public final int kind;

    public DynamicColorGetter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object scheme) {
        // The raw Function contract takes Object, so anything that is not a DynamicScheme fails
        // here with a ClassCastException before any getter runs.
        DynamicScheme ds = (DynamicScheme) scheme;
        Object result;
        switch (kind) {
            case 0:  result = MaterialDynamicColors.o1(ds); break;
            case 1:  result = MaterialDynamicColors.c(ds); break;
            case 2:  result = MaterialDynamicColors.P0(ds); break;
            case 3:  result = MaterialDynamicColors.k0(ds); break;
            case 4:  result = MaterialDynamicColors.H1(ds); break;
            case 5:  result = MaterialDynamicColors.R1(ds); break;
            case 6:  result = MaterialDynamicColors.b(ds); break;
            case 7:  result = MaterialDynamicColors.m0(ds); break;
            case 8:  result = MaterialDynamicColors.Y0(ds); break;
            case 9:  result = MaterialDynamicColors.E(ds); break;
            case 10: result = MaterialDynamicColors.T0(ds); break;
            case 11: result = MaterialDynamicColors.v1(ds); break;
            case 12: result = MaterialDynamicColors.Q0(ds); break;
            case 13: result = MaterialDynamicColors.X(ds); break;
            case 14: result = MaterialDynamicColors.B1(ds); break;
            case 15: result = MaterialDynamicColors.R(ds); break;
            case 16: result = MaterialDynamicColors.u0(ds); break;
            case 17: result = MaterialDynamicColors.w0(ds); break;
            case 18: result = MaterialDynamicColors.K(ds); break;
            case 19: result = MaterialDynamicColors.Y1(ds); break;
            case 20: result = MaterialDynamicColors.O(ds); break;
            case 21: result = MaterialDynamicColors.d(ds); break;
            case 22: result = MaterialDynamicColors.J(ds); break;
            case 23: result = MaterialDynamicColors.S0(ds); break;
            case 24: result = MaterialDynamicColors.X0(ds); break;
            case 25: result = MaterialDynamicColors.q0(ds); break;
            case 26: result = MaterialDynamicColors.i0(ds); break;
            case 27: result = MaterialDynamicColors.W1(ds); break;
            // The default covers 28 and any out-of-range selector; for example kind 28 and kind -1
            // both call P1.
            default: result = MaterialDynamicColors.P1(ds); break;
        }
        return result;
    }
}
