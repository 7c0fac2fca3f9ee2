package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class TextViewEmojiHelper extends TextViewHelperBase {
    public final EmojiTextViewState state;

    public TextViewEmojiHelper(TextView textView) {
        this.state = new EmojiTextViewState(textView);
    }

    @Override // unnamed.TextViewHelperBase
    public final boolean isEnabled() {
        return this.state.enabled;
    }

    @Override // unnamed.TextViewHelperBase
    public final void setEnabled(boolean z) {
        // Does nothing until EmojiCompatState.instance exists.
        if ((EmojiCompatState.instance != null) != true) {
            return;
        }
        this.state.setEnabled(z);
    }

    /**
     * Without EmojiCompatState.instance the flag is only recorded on the state, so no emoji
     * processing is applied.
     */
    @Override // unnamed.TextViewHelperBase
    public final void setEnabledInternal(boolean z) {
        boolean z2 = EmojiCompatState.instance != null;
        EmojiTextViewState emojiTextViewState = this.state;
        if (z2) {
            emojiTextViewState.setEnabledInternal(z);
        } else {
            emojiTextViewState.enabled = z;
        }
    }

    @Override // unnamed.TextViewHelperBase
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        // Without EmojiCompatState.instance the method and filters pass through unchanged.
        if ((EmojiCompatState.instance != null) != true) {
            return transformationMethod;
        }
        return this.state.wrapTransformationMethod(transformationMethod);
    }

    @Override // unnamed.TextViewHelperBase
    public final InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
        if ((EmojiCompatState.instance != null) != true) {
            return inputFilterArr;
        }
        return this.state.filterInputs(inputFilterArr);
    }
}
