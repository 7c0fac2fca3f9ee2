/*
 * Routes asynchronous callbacks to the object stored in payload. As an OnSuccessListener it passes
 * each successful task result straight to a TokenUploadCallback. As an ActivityResultCallback it
 * picks a static handler by the type code and casts payload to that handler's activity or helper
 * class. The type and payload must match, because every branch casts without checking and a
 * mismatch throws ClassCastException. For type codes other than 4, 5, 6 and 15, onActivityResult
 * does nothing.
 */
package unnamed;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.StaticLayout;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.animation.AnimatableView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.internal.StaticLayoutBuilderConfigurer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.encoders.EncodingException;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.belvetec.ang.cabinet.FastConnectLimitedNetActivity;
import com.belvetec.ang.cabinet.FastConnectMainActivity;
import com.belvetec.ang.cabinet.FastConnectTopupActivity;
import com.belvetec.ang.helper.PermissionHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class MultiTypeDelegate
implements OnSuccessListener,
ActivityResultCallback {
    /**
     * Used only by onActivityResult to choose the handler; onSuccess ignores it.
     */
    public final int type;
    /**
     * The handler receives this object, so its real class must fit the branch that type selects.
     */
    public final Object payload;

    public MultiTypeDelegate(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Ignores type and always treats payload as a TokenUploadCallback, passing the result on
     * unchanged.
     */
    @Override
    public void onSuccess(Object result) {
        ((TokenUploadCallback)this.payload).invoke(result);
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.type) {
            case 4:
                FastConnectLimitedNetActivity.handleActivityResult((FastConnectLimitedNetActivity)this.payload, (ActivityResult)result);
                return;
            case 5:
                FastConnectMainActivity.onVpnPermissionResult((FastConnectMainActivity)this.payload, (ActivityResult)result);
                return;
            case 6:
                FastConnectTopupActivity.handleActivityResult((FastConnectTopupActivity)this.payload, (ActivityResult)result);
                return;
            // Unlike the activity branches, this result arrives as a Boolean rather than an
            // ActivityResult, so the cast differs.
            case 15:
                PermissionHelper.onPermissionResult((PermissionHelper)this.payload, (Boolean)result);
                return;
        }
    }
}
