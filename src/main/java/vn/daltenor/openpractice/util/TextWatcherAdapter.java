/*
 * Implements all three TextWatcher callbacks as empty bodies, so a subclass overrides only the
 * ones it needs and reaches the watched field through the protected editText.
 */
package vn.daltenor.openpractice.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.vn.daltenor.widget.EditText;

/**
 * A TextWatcher of one field that acts only after the text has changed.
 */
public class TextWatcherAdapter implements TextWatcher {
	protected EditText editText;

	public TextWatcherAdapter(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
