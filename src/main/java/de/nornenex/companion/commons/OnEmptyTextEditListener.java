package de.nornenex.companion.commons;

import android.widget.Button;

/**
 * Simple listener to enable/disable a button if a text field is empty or not. It keeps track of the number of such
 * text fields so that the button is only enabled if there is no empyt text field at all. Call onTextEditEmpty() and
 * onTextEditEmptyNoMore() from your own text listener.
 */
public class OnEmptyTextEditListener {

    /** How many fields are empty at the moment. The button is active if there are no empty fields. */
    private int emptyCount = 0;

    /** The button to enable/disable */
    private Button button;

    /** Simple constructor, nothing special.
     *
     * @param button The button to enable/disable
     */
    public OnEmptyTextEditListener(final Button button) {
        super();
        this.button = button;
    }

    /** Inform the listener that another field is empty. */
    public void onTextEditEmpty() {

        // Any single empty field disables the button.
        emptyCount++;

        button.setEnabled(false);
    }

    /** Inform the listener that one of the empty fields is not empty anymore and does not prevent the button from being active anymore. */
    public void onTextEditEmptyNoMore() {

        // Calls must pair with onTextEditEmpty, otherwise the count never returns to zero.
        emptyCount--;

        // The button is enabled again only once every reported field has been filled.
        if (emptyCount == 0) {
            button.setEnabled(true);
        }

    }

}
