/*
 * Robolectric tests of the share screen. A stored weight fills the message box from a template,
 * and clicking a template toggle rewrites the text. The share button wraps a send intent, carrying
 * the box's current text, in a chooser. The first test stores its weight and closes the database
 * before the activity is built, so the screen reads the row during setup. It then destroys the
 * screen and builds a new one to check that the chosen template comes back.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchesTemplatesAndSendsTheEditedTextThroughAChooser() {
        Weight weight = new Weight();
        // A fixed timestamp, so the date text built by getFormattedDateTime in the expected string
        // is the same one the screen shows.
        weight.setDateTime(new Date(1000000000000L));
        weight.setWeight(72.5f);
        weight.setComment("after run");
        Database db = new Database(context);
        db.storeOrUpdatWeightMeasurement(weight, false);
        db.close();

        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity activity = controller.get();
        EditText message = activity.findViewById(R.id.edittext_message);
        // The default template is expected to show only the weight with its unit, with no date and
        // no comment.
        assertEquals("My weight: 72.5 kg", message.getText().toString());

        activity.findViewById(R.id.togglebutton_template_three).performClick();
        // The expected text is built from the same string resource, with the weight's formatted
        // date and "72.5 kg", and the comment appended after a blank line.
        String three = String.format(context.getString(R.string.share_message_template_three),
                weight.getFormattedDateTime(), "72.5 kg") + "\n\nafter run";
        assertEquals(three, message.getText().toString());

        // Appending to the box checks that the share sends the edited text rather than a freshly
        // built template.
        message.append(" :)");
        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(three + " :)", send.getStringExtra(Intent.EXTRA_TEXT));

        // the template is remembered for the next visit
        controller.pause().stop().destroy();
        // A new activity instance showing template three means the choice outlived the destroyed
        // screen.
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(three, ((EditText) activity.findViewById(R.id.edittext_message)).getText().toString());
    }

    @Test
    public void emptyDiaryShowsTheEmptyTemplate() {
        // This test stores no weight, so the screen is expected to fall back to the empty
        // template.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(context.getString(R.string.share_message_template_empty),
                ((EditText) activity.findViewById(R.id.edittext_message)).getText().toString());
    }
}
