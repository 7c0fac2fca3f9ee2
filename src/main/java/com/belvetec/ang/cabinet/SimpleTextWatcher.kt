/*
 * Adapts TextWatcher to a single callback that receives the whole current text on each change.
 */
package com.belvetec.ang.cabinet

import android.text.Editable
import android.text.TextWatcher

internal class SimpleTextWatcher(private val onText: (String) -> Unit) : TextWatcher {
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence reaches the callback as an empty string.
        onText(sequence?.toString().orEmpty())
    }

    override fun afterTextChanged(editable: Editable?) {}

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
}
