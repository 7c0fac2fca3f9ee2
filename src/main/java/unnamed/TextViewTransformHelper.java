package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * Keeps the TextView's transformation method and input filters wrapped while enabled, and
 * unwrapped while disabled.
 */
public final class TextViewTransformHelper extends TextHelperBase {
    public final TextView textView;
    public boolean enabled;
    public final TextInputFilter filter;

    public TextViewTransformHelper(TextView textView) {
        this.textView = textView;
        this.enabled = true;
        this.filter = new TextInputFilter(textView);
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final void updateTransformation(boolean lifecycleOnCreate) {
        // Only re-wraps during create; the input filters are refreshed only by setEnabled.
        if (lifecycleOnCreate) {
            TextView textView = this.textView;
            textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean z) {
        this.enabled = z;
        TextView textView = this.textView;
        textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        // Filters are recomputed from the current array, so toggling the flag twice returns the
        // same set.
        textView.setFilters(wrapFilters(textView.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (this.enabled) {
            if (transformationMethod instanceof TransformationMethodWrapper) {
                return transformationMethod;
            }
            // A PasswordTransformationMethod is passed through as is and never wrapped.
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new TransformationMethodWrapper(transformationMethod);
        }
        // Disabling removes one wrapper layer only.
        if (transformationMethod instanceof TransformationMethodWrapper) {
            return ((TransformationMethodWrapper) transformationMethod).delegate;
        }
        return transformationMethod;
    }

    @Override
    public final InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
        if (!this.enabled) {
            // While disabled, every TextInputFilter is dropped, not only this helper's own filter;
            // if none is found, the same array instance is returned.
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof TextInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            int size = sparseArray.size();
            if (size == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            // Example: 4 filters with one TextInputFilter at index 1 give a new 3-element array,
            // order kept.
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - size];
            int i2 = 0;
            for (int i3 = 0; i3 < length; i3++) {
                if (sparseArray.indexOfKey(i3) < 0) {
                    inputFilterArr2[i2] = inputFilterArr[i3];
                    i2++;
                }
            }
            return inputFilterArr2;
        }
        int length2 = inputFilterArr.length;
        // While enabled, the own filter is found by identity, so repeated calls never add it
        // twice.
        for (InputFilter inputFilter2 : inputFilterArr) {
            if (inputFilter2 == this.filter) {
                return inputFilterArr;
            }
        }
        // Example: 2 existing filters give a 3-element array with this filter last.
        int i4 = length2 + 1;
        InputFilter[] inputFilterArr3 = new InputFilter[i4];
        System.arraycopy(inputFilterArr, 0, inputFilterArr3, 0, length2);
        inputFilterArr3[length2] = this.filter;
        return inputFilterArr3;
    }
}
