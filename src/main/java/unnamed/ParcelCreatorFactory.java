/*
 * A single Parcelable.Creator that serves thirty parcelable types, chosen by a type id fixed at
 * construction: ids 0 to 28 each name one class, and any other id, negatives included, yields j01.
 * createFromParcel rebuilds an object by reading fields in a fixed order, either inline here or
 * through the type's own parcel constructor, and that order must match how the object was written.
 * newArray returns an array of the matching class for the same id. Reading in the wrong order or
 * with the wrong id misreads every field that follows.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import java.util.ArrayList;
import java.util.List;

public final class ParcelCreatorFactory implements Parcelable.Creator {
    // Selects which parcelable type this creator builds.
    public final int typeId;

    /**
     * Nothing checks the id against a range, so the same id must be used for both createFromParcel
     * and newArray.
     */
    public ParcelCreatorFactory(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.typeId) {
            case 0:
                // Type 0 is a single int read into A.
                x1 intState = new x1();
                intState.A = parcel.readInt();
                return intState;
            case 1:
                Intent intent = null;
                // Throws NullPointerException on a null parcel before anything is read; cases 16,
                // 17, 19 and 23 do the same.
                parcel.getClass();
                int resultCode = parcel.readInt();
                // A non-zero int signals that an Intent follows; zero leaves the intent null, so a
                // result code written on its own comes back as (code, null).
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel);
                }
                return new k2(resultCode, intent);
            case 2:
                // The z7 constructor first reads its own part of the parcel, then the trailing
                // byte becomes A, where any non-zero byte means true.
                z7 flagState = new z7(parcel);
                flagState.A = parcel.readByte() != 0 ? true : false;
                return flagState;
            case 3:
                // Types 3, 4, 10, 13 to 18, 20, 21, 24, 26 to 28 and the default all read
                // themselves through their parcel constructors.
                return new androidx.fragment.app.b(parcel);
            case 4:
                return new sc(parcel);
            case 5:
                // Each default set here is overwritten by the reads below, so every resulting
                // value comes from the parcel.
                t90 flexParams = new t90(0, 0);
                flexParams.A = 1;
                flexParams.B = 0.0f;
                flexParams.C = 1.0f;
                flexParams.H = -1;
                flexParams.L = -1.0f;
                flexParams.M = -1;
                flexParams.Q = -1;
                flexParams.V = 0xFFFFFF;
                flexParams.W = 0xFFFFFF;
                // The read order is nine flex fields (int, float, float, int, float, int, int,
                // int, int), a byte flag, the margins as bottom, left, right and top, and then
                // height and width.
                flexParams.A = parcel.readInt();
                flexParams.B = parcel.readFloat();
                flexParams.C = parcel.readFloat();
                flexParams.H = parcel.readInt();
                flexParams.L = parcel.readFloat();
                flexParams.M = parcel.readInt();
                flexParams.Q = parcel.readInt();
                flexParams.V = parcel.readInt();
                flexParams.W = parcel.readInt();
                flexParams.X = parcel.readByte() != 0 ? true : false;
                flexParams.bottomMargin = parcel.readInt();
                flexParams.leftMargin = parcel.readInt();
                flexParams.rightMargin = parcel.readInt();
                flexParams.topMargin = parcel.readInt();
                flexParams.height = parcel.readInt();
                flexParams.width = parcel.readInt();
                return flexParams;
            case 6:
                // Starts from -2 by -2; as in case 5, the preset defaults are all replaced by
                // reads.
                w90 recyclerFlexParams = new w90(-2, -2);
                recyclerFlexParams.L = 0.0f;
                recyclerFlexParams.M = 1.0f;
                recyclerFlexParams.Q = -1;
                recyclerFlexParams.V = -1.0f;
                recyclerFlexParams.Y = 0xFFFFFF;
                recyclerFlexParams.Z = 0xFFFFFF;
                // The order differs from case 5: float, float, int, float, four ints into W, X, Y
                // and Z, a byte flag, then the margins and the size.
                recyclerFlexParams.L = parcel.readFloat();
                recyclerFlexParams.M = parcel.readFloat();
                recyclerFlexParams.Q = parcel.readInt();
                recyclerFlexParams.V = parcel.readFloat();
                recyclerFlexParams.W = parcel.readInt();
                recyclerFlexParams.X = parcel.readInt();
                recyclerFlexParams.Y = parcel.readInt();
                recyclerFlexParams.Z = parcel.readInt();
                recyclerFlexParams.a0 = parcel.readByte() != 0 ? true : false;
                recyclerFlexParams.bottomMargin = parcel.readInt();
                recyclerFlexParams.leftMargin = parcel.readInt();
                recyclerFlexParams.rightMargin = parcel.readInt();
                recyclerFlexParams.topMargin = parcel.readInt();
                recyclerFlexParams.height = parcel.readInt();
                recyclerFlexParams.width = parcel.readInt();
                return recyclerFlexParams;
            case 7:
                y90 anchorState = new y90();
                // Two ints, read into A and then B.
                anchorState.A = parcel.readInt();
                anchorState.B = parcel.readInt();
                return anchorState;
            case 8:
                tc0 launchInfo = new tc0();
                launchInfo.A = parcel.readString();
                launchInfo.B = parcel.readInt();
                return launchInfo;
            case 9:
                xc0 managerState = new xc0();
                // L, M and Q get placeholders that the reads below replace; C, Q and V are read
                // with the CREATOR fields of androidx.fragment.app.b, sc and tc0, so those formats
                // must stay in step.
                managerState.L = null;
                managerState.M = new ArrayList();
                managerState.Q = new ArrayList();
                managerState.A = parcel.createStringArrayList();
                managerState.B = parcel.createStringArrayList();
                managerState.C = parcel.createTypedArray(androidx.fragment.app.b.CREATOR);
                managerState.H = parcel.readInt();
                managerState.L = parcel.readString();
                managerState.M = parcel.createStringArrayList();
                managerState.Q = parcel.createTypedArrayList(sc.CREATOR);
                managerState.V = parcel.createTypedArrayList(tc0.CREATOR);
                return managerState;
            case 10:
                return new androidx.fragment.app.a0(parcel);
            case 11:
                // Java evaluates the arguments left to right, so the IntentSender is read first,
                // then the Intent, then the two ints in that order.
                return new rl0((IntentSender) parcel.readParcelable(IntentSender.class.getClassLoader()), (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            case 12:
                ko0 layoutState = new ko0();
                layoutState.A = parcel.readInt();
                layoutState.B = parcel.readInt();
                // C is true only when the third int is exactly 1; a 2 or a -1 reads as false.
                layoutState.C = parcel.readInt() == 1;
                return layoutState;
            case 13:
                lv0 indexState = new lv0(parcel);
                // The lv0 constructor reads its part first, and the int after it becomes A.
                indexState.A = parcel.readInt();
                return indexState;
            case 14:
                return new ParcelImpl(parcel);
            case 15:
                return new tz0(parcel);
            case 16:
                parcel.getClass();
                return new uz0(parcel);
            case 17:
                parcel.getClass();
                return new vz0(parcel);
            case 18:
                return new wz0(parcel);
            case 19:
                parcel.getClass();
                String string = parcel.readString();
                // Throws NullPointerException when the parcel held a null string, so type 19 needs
                // a name.
                string.getClass();
                int number = parcel.readInt();
                return new xz0(string, number);
            case 20:
                return new zz0(parcel);
            case 21:
                return new a01(parcel);
            case 22:
                b01 extras = new b01();
                // Each of the three optional parts follows a presence int, and only exactly 1
                // means present, so a 0 or a 2 both skip the part.
                ClassLoader classLoader = b01.class.getClassLoader();
                Network network = null;
                if (parcel.readInt() == 1) {
                    network = (Network) parcel.readParcelable(classLoader);
                }
                List<Uri> uris = null;
                if (parcel.readInt() == 1) {
                    Parcelable[] parcelableArr = parcel.readParcelableArray(classLoader);
                    // Every array element is cast to Uri; any other parcelable type throws
                    // ClassCastException.
                    uris = new ArrayList<>(parcelableArr.length);
                    int length = parcelableArr.length;
                    int index = 0;
                    while (index < length) {
                        Parcelable parcelable = parcelableArr[index];
                        uris.add((Uri) parcelable);
                        index++;
                    }
                }
                List<String> authorities = null;
                if (parcel.readInt() == 1) {
                    authorities = parcel.createStringArrayList();
                }
                v8 runtimeExtras = new v8();
                extras.A = runtimeExtras;
                // The network is always read, which keeps the parcel position right, but it is
                // kept only on API level 28 and above.
                if (Build.VERSION.SDK_INT >= 28) {
                    runtimeExtras.H = network;
                }
                // A missing list leaves the existing C or B of v8 untouched instead of setting it
                // to null.
                if (uris != null) {
                    runtimeExtras.C = uris;
                }
                if (authorities != null) {
                    runtimeExtras.B = authorities;
                }
                return extras;
            case 23:
                Integer optionalValue = null;
                parcel.getClass();
                // The order is an int array, an int, an optional Integer behind a non-zero
                // presence int, two boolean ints, a float, then three boolean ints. For example, a
                // presence value of 0 leaves the optional null, and the next int is read as the
                // first flag.
                int[] values = parcel.createIntArray();
                int intValue = parcel.readInt();
                if (parcel.readInt() != 0) {
                    optionalValue = Integer.valueOf(parcel.readInt());
                }
                boolean firstFlag = parcel.readInt() != 0;
                boolean secondFlag = parcel.readInt() != 0;
                float floatValue = parcel.readFloat();
                boolean thirdFlag = parcel.readInt() != 0;
                boolean fourthFlag = parcel.readInt() != 0;
                boolean fifthFlag = parcel.readInt() != 0;
                return new c01(values, intValue, optionalValue, firstFlag, secondFlag, floatValue, thirdFlag, fourthFlag, fifthFlag);
            case 24:
                return new d01(parcel);
            case 25:
                f01 continuationState = new f01();
                String name = null;
                if (parcel.readInt() == 1) {
                    name = parcel.readString();
                }
                int kindIndex = parcel.readInt();
                // kindIndex indexes f01.B directly; a value out of range throws
                // ArrayIndexOutOfBoundsException.
                b40 kind = f01.B[kindIndex];
                int requestCount = parcel.readInt();
                // A negative count makes the ArrayList constructor throw IllegalArgumentException.
                List requests = new ArrayList(requestCount);
                ClassLoader continuationLoader = f01.class.getClassLoader();
                int requestIndex = 0;
                while (requestIndex < requestCount) {
                    Parcelable requestParcel = parcel.readParcelable(continuationLoader);
                    // Each request is read as a j01 and only its A is kept; parents, present only
                    // when the flag int is 1, are read as f01 and unwrapped to A in the same way.
                    requests.add(((j01) requestParcel).A);
                    requestIndex++;
                }
                List parents = null;
                if (parcel.readInt() == 1) {
                    int parentCount = parcel.readInt();
                    parents = new ArrayList(parentCount);
                    int parentIndex = 0;
                    while (parentIndex < parentCount) {
                        Parcelable parentParcel = parcel.readParcelable(continuationLoader);
                        parents.add(((f01) parentParcel).A);
                        parentIndex++;
                    }
                }
                continuationState.A = new e01(name, kind, requests, parents);
                return continuationState;
            case 26:
                return new g01(parcel);
            case 27:
                return new h01(parcel);
            case 28:
                return new i01(parcel);
            default:
                return new j01(parcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.typeId) {
            case 0:
                return new x1[size];
            case 1:
                return new k2[size];
            case 2:
                return new z7[size];
            case 3:
                return new androidx.fragment.app.b[size];
            case 4:
                return new sc[size];
            case 5:
                return new t90[size];
            case 6:
                return new w90[size];
            case 7:
                return new y90[size];
            case 8:
                return new tc0[size];
            case 9:
                return new xc0[size];
            case 10:
                return new androidx.fragment.app.a0[size];
            case 11:
                return new rl0[size];
            case 12:
                return new ko0[size];
            case 13:
                return new lv0[size];
            case 14:
                return new ParcelImpl[size];
            case 15:
                return new tz0[size];
            case 16:
                return new uz0[size];
            case 17:
                return new vz0[size];
            case 18:
                return new wz0[size];
            case 19:
                return new xz0[size];
            case 20:
                return new zz0[size];
            case 21:
                return new a01[size];
            case 22:
                return new b01[size];
            case 23:
                return new c01[size];
            case 24:
                return new d01[size];
            case 25:
                return new f01[size];
            case 26:
                return new g01[size];
            case 27:
                return new h01[size];
            case 28:
                return new i01[size];
            default:
                return new j01[size];
        }
    }
}
