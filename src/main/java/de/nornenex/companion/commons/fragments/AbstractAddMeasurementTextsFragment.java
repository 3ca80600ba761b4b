package de.nornenex.companion.commons.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import de.nornenex.companion.commons.OnEmptyTextEditListener;

/**
 * Base of the input screens that take a measurement as typed text. Each text field reports to the
 * listener whether it holds a number, so the add button is only enabled while all of them do.
 */
public abstract class AbstractAddMeasurementTextsFragment extends AbstractAddMeasurementFragment {

    public void setListener(OnEmptyTextEditListener listener) {
        this.listener = listener;
    }

    /** Selects the whole text when the field gets the focus, so typing replaces the shown value. */
    public class EditTextPreparer implements View.OnFocusChangeListener {

        private final EditText editText;

        public EditTextPreparer(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The text is selected only when the field gains focus. Losing focus leaves the
                // selection as it is.
                editText.selectAll();
            }
        }
    }

    /** Counts a field that is empty or holds no number (Float.valueOf fails) as empty. */
    public class ButtonEnabler implements TextWatcher {

        /** The field starts filled, as setMeasurement sets its text. */
        private boolean empty = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean nowEmpty;
            try {
                // Only the exception decides. Float.valueOf ignores the locale, so "80,5" counts
                // as empty. An empty text or a lone "." also counts as empty, while "NaN" and
                // "Infinity" count as numbers.
                Float.valueOf(s.toString());
                nowEmpty = false;
            } catch (NumberFormatException e) {
                nowEmpty = true;
            }
            // Only a change of state is reported. More edits that keep a field empty, or keep it
            // filled, send nothing further.
            if (listener != null && nowEmpty != empty) {
                if (nowEmpty) {
                    listener.onTextEditEmpty();
                } else {
                    listener.onTextEditEmptyNoMore();
                }
            }
            // This is updated even while no listener is set, so a listener set later gets only
            // true changes.
            empty = nowEmpty;
        }
    }

}
