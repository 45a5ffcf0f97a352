/*
 * Extension that registers a TextWatcher on an EditText and passes the complete text to a lambda
 * after every edit.
 */
package app.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.addAfterTextChangedListener(listener: (value: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // toString on a null Editable yields the text "null" in Kotlin.
            listener(s.toString())
        }

        // Left empty, so only the text after each change is reported.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
