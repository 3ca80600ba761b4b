package de.nornenex.companion.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

/**
 * This class is just a collection of reusable utility functions.
 */
public final class Utils {

    /** prevent external calls to the private constructor for making this class a pure static utility class. */
    private Utils() {
    }

    /** Set margins around the content appropiate to the screen size */
    public static void setScreenDependentMargin(final Activity activity, final View view) {

        final DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // This converts 10 dp into pixels, truncated. For example, a density of 1.5 gives 15 px.
        final int marginInPx = (int)(10 * metrics.density);

        // only set a margin on screens larger than 530 pixels in both dimensions
        if (metrics.widthPixels > 530 && metrics.heightPixels > 530) {

            // The parent layout's params type is unknown, so Relative, Linear and Frame are tried
            // in turn. Any other type leaves the margins unchanged.
            try {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                layoutParams.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
                view.setLayoutParams(layoutParams);
            } catch (ClassCastException ignore) {
                try {
                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
                    view.setLayoutParams(layoutParams);
                } catch (ClassCastException ignore2) {
                    try {
                        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
                        layoutParams.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
                        view.setLayoutParams(layoutParams);
                    } catch (ClassCastException ignore3) { }
                }
            }

        }

    }

    /** Adds a listener to a SlidingDrawer widget, which auto-manages the drawer's handle's icon on open and close */
    public static SlidingDrawer setupSlidingDrawer(final Activity activity, final int slidingDrawerId, final String text) {

        // The handle text view id is fixed, so the layout must contain
        // textView_slidingdrawerhandle for any drawer id passed.
        final TextView textView = (TextView)activity.findViewById(R.id.textView_slidingdrawerhandle);
        final SlidingDrawer slidingDrawer = (SlidingDrawer)activity.findViewById(slidingDrawerId);

        // apply the listener for the sliding drawer
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            public void onDrawerOpened() {
                // The arrow points down while open and up while closed.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.arrow_down_float, 0, 0);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            public void onDrawerClosed() {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.arrow_up_float, 0, 0);
            }
        });

        // A null text keeps the handle's text from the layout.
        if (text != null) {
            textView.setText(text);
        }

        return slidingDrawer;
    }

    /** Make an Alert Dialog with a simple message, an info icon and an OK button */
    public static AlertDialog createSimpleInfoDialog(final Context context, final int titleTextId, final int messageTextId) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The button only closes the dialog.
                dialog.cancel();
            }
        });

        builder.setMessage(messageTextId);
        builder.setTitle(titleTextId);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        return builder.create();
    }

    public static String getGooglePlaysPublicKey(final Context context) {

        final StringBuffer keyBuffer = new StringBuffer();

        // which apps package name corresponds to the current application?
        int i;
        // The app's package_name string must appear in APPS_PACKAGE_NAMES. If none matches, i ends
        // equal to the array length and indexing the key parts fails.
        for (i = 0; i < Constants.APPS_PACKAGE_NAMES.length; i++) {
            if (Constants.APPS_PACKAGE_NAMES[i].equals(context.getResources().getString(R.string.package_name))) {
                break;
            }
        }

        // glue the respective keys string together
        keyBuffer.append(Constants.PUBLIC_KEY_1[i])
            .append(Constants.PUBLIC_KEY_2[i])
            .append(Constants.PUBLIC_KEY_3[i])
            .append(Constants.PUBLIC_KEY_4[i])
            .append(Constants.PUBLIC_KEY_5[i]);

        return keyBuffer.toString();
    }

    public static String getAndroidPitsPublicKey() {

        final StringBuffer keyBuffer = new StringBuffer();

        // glue the respective keys string together
        keyBuffer.append(Constants.PUBLIC_KEY_ANDROIDPIT_1)
            .append(Constants.PUBLIC_KEY_ANDROIDPIT_2)
            .append(Constants.PUBLIC_KEY_ANDROIDPIT_3)
            .append(Constants.PUBLIC_KEY_ANDROIDPIT_4)
            .append(Constants.PUBLIC_KEY_ANDROIDPIT_5);

        return keyBuffer.toString();
    }

}
