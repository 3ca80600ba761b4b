/*
 * Adds slider input to the measurement fragment. Subclasses convert between slider values and
 * text, and InputChangedListener keeps a text view and a slider in step. It shifts values by an
 * offset because slider progress starts at zero.
 */
package de.nornenex.companion.commons.fragments;

import android.widget.SeekBar;
import android.widget.TextView;

import de.nornenex.companion.commons.widgets.Slider;

public abstract class AbstractAddMeasurementSlidersFragment extends AbstractAddMeasurementFragment {

    public abstract String getTextFromSliderValue(int progress);
    public abstract int getSliderValueFromText(String text);

    public class InputChangedListener implements SeekBar.OnSeekBarChangeListener {

        private TextView textView;
        private Slider slider;
        private int offset;

        public InputChangedListener(TextView editText, Slider seekBar, int offset) {
            this.textView = editText;
            this.slider = seekBar;
            this.offset = offset;
        }

        public void onProgressChanged(SeekBar rulerBar, int progress, boolean fromUser) {
            // Progress plus offset gives the value: with offset 30 and progress 12, the text for
            // 42 is shown.
            textView.setText(getTextFromSliderValue(offset + progress));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}

        public void initProgress() {
            setProgress(textView.getText().toString());
        }

        private void setProgress(String s) {
            try {
                // Commas become dots so that decimal-comma text parses; a NumberFormatException
                // leaves the slider where it was.
                slider.setProgress(getSliderValueFromText(s.replaceAll(",", ".")) - offset);
            } catch (NumberFormatException e) {
                //TODO: Log this!
            }
        }
    }

}
