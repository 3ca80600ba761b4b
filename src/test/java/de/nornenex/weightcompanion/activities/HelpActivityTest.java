/*
 * Checks that the help screen loads help.html from the assets, that its start menu item opens
 * StartActivity and that its OK button finishes the screen.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsHelpPageHomeOpensStartAndOkCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webview_help);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(help).clickMenuItem(R.id.menu_activity_start));
        assertEquals(StartActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        ViewGroup column = (ViewGroup) page.getParent();
        // The OK button is reached as the last child of the WebView's parent, so this depends on
        // the layout's child order.
        View ok = column.getChildAt(column.getChildCount() - 1);
        ok.performClick();
        assertTrue(help.isFinishing());
    }
}
