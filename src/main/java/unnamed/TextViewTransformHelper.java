/*
 * Keeps a TextView's transformation method and input filters in step with an enabled flag. When
 * enabled, the transformation is wrapped in TransformationMethodWrapper and this helper's own
 * TextInputFilter is added at the end; when disabled, the wrapper is removed and every
 * TextInputFilter is taken out. setEnabled applies both changes to the view, while
 * updateTransformation only rewraps the transformation, and only when its argument is true.
 * Calling either wrap method again gives the same result, so repeated calls add no extra wrappers
 * or filters.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class TextViewTransformHelper extends TextHelperBase {
    public final TextView textView;
    public boolean enabled;
    public final TextInputFilter filter;

    public TextViewTransformHelper(TextView textView) {
        this.textView = textView;
        // Starts enabled, so the first wrap adds the wrapper and this helper's filter.
        this.enabled = true;
        // Each helper has its own filter instance, which wrapFilters finds by reference.
        this.filter = new TextInputFilter(textView);
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final void updateTransformation(boolean lifecycleOnCreate) {
        // Does nothing when false, and the filters are never touched here.
        if (lifecycleOnCreate) {
            TextView textView = this.textView;
            textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        TextView textView = this.textView;
        textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        textView.setFilters(wrapFilters(textView.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (this.enabled) {
            if (transformationMethod instanceof TransformationMethodWrapper) {
                return transformationMethod;
            }
            // A PasswordTransformationMethod is returned as it is and never wrapped.
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new TransformationMethodWrapper(transformationMethod);
        }
        // When disabled, one wrapper layer is removed; any other method, null included, passes
        // through.
        if (transformationMethod instanceof TransformationMethodWrapper) {
            return ((TransformationMethodWrapper) transformationMethod).delegate;
        }
        return transformationMethod;
    }

    @Override
    public final InputFilter[] wrapFilters(InputFilter[] filters) {
        if (!this.enabled) {
            // Records the index of every TextInputFilter, not only this helper's own instance.
            SparseArray emojiFilters = new SparseArray(1);
            for (int index = 0; index < filters.length; index++) {
                InputFilter filter = filters[index];
                if (filter instanceof TextInputFilter) {
                    emojiFilters.put(index, filter);
                }
            }
            // For example, filters [A, T, B] with T a TextInputFilter give removed 1, and kept
            // becomes [A, B] of length 2.
            int removed = emojiFilters.size();
            if (removed == 0) {
                // Returns the same array when nothing matches, so no copy is made.
                return filters;
            }
            int length = filters.length;
            InputFilter[] kept = new InputFilter[filters.length - removed];
            int next = 0;
            for (int position = 0; position < length; position++) {
                if (emojiFilters.indexOfKey(position) < 0) {
                    kept[next] = filters[position];
                    next++;
                }
            }
            return kept;
        }
        // When enabled, only this helper's own filter instance counts as present; another
        // TextInputFilter does not stop the append.
        int count = filters.length;
        for (InputFilter existing : filters) {
            if (existing == this.filter) {
                return filters;
            }
        }
        int newLength = count + 1;
        // Adds the filter at the end, so [A, B] becomes [A, B, filter] and the filters already
        // there still run first.
        InputFilter[] extended = new InputFilter[newLength];
        System.arraycopy(filters, 0, extended, 0, count);
        extended[count] = this.filter;
        return extended;
    }
}
