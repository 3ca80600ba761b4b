/*
 * Brings the app up under Robolectric and reports its first screen. launch resolves the activity
 * class and builds it through setup. It then lets queued work run for about three seconds and
 * walks the window's view tree for visible texts. Finally it renders the window, and any dialog
 * showing over it, into a PNG. printTexts is the recursive walk used for both the activity and the
 * dialog. Nothing is asserted, so the test fails only on an exception, such as no launcher
 * activity or a path that cannot be written.
 */
package de.nornenex.weightcompanion;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.nornenex.companion.commons.purchase.PurchaseTestSupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command: starts the activity the manifest marks MAIN/LAUNCHER, as a launcher would
 * (or the activity named by -Dactivity=...), with the store app's billing service stand-in
 * installed, then prints what the screen shows and saves it as a PNG (-Dscreen=..., default
 * target/screen.png). Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the store app's billing service stand-in, as the store app is on a phone, and the app's own purchase service
        PurchaseTestSupport.bindServices(app);
        Intent intent;
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            // Takes the first match, so an app without a launcher activity makes get(0) throw.
            // setClassName gives the intent the explicit component that the class lookup below
            // reads.
            intent = main.setClassName(app, found.get(0).activityInfo.name);
        } else {
            // A name starting with a dot is relative to the app's package, as in the manifest:
            // ".activities.AddWeightActivity" becomes the package name followed by that text.
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of idling plus 100 ms sleeps, about three seconds, let background threads
        // post their results and let the main looper run them before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // A last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "   ");
        // Only the most recently created dialog is checked; any dialogs beneath it are not
        // reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog on top:");
            printTexts(dialog.getWindow().getDecorView(), "   ");
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            System.out.println("== Next started activity: " + next);
        }
        String path = System.getProperty("screen", "target/screen.png");
        // Each side is at least 1 pixel because createBitmap rejects a zero size, which happens
        // when the decor view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with white first, so transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // The dialog is laid out here at nine tenths of the screen width and at most the
            // screen height. On a 1080-pixel-wide bitmap that is 972 pixels, centred by shifting
            // it 54 pixels in.
            int width = bitmap.getWidth() * 9 / 10;
            top.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            // A translucent black layer (alpha 120 of 255) dims the activity under the dialog.
            canvas.drawARGB(120, 0, 0, 0);
            // save and restore scope the translation to drawing the dialog.
            canvas.save();
            canvas.translate((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen saved as " + path);
    }

    private static void printTexts(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Line breaks become " / " so each text stays on one output line.
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text.toString().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The same indent is passed down, so the output is a flat list rather than nested by
            // depth.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
