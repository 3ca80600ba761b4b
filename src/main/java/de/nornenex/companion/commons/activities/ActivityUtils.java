package de.nornenex.companion.commons.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import de.nornenex.companion.commons.R;

/**
 * Helper methods shared by the activities of the app.
 *
 */
public class ActivityUtils {

  /**
   * Negative ids, so they cannot collide with the activities' own dialog ids, which start at 0.
   */
  public static final int DIALOG_CANNOT_CONNECT_TO_MARKET = -3;
  public static final int DIALOG_SOME_ERROR = -4;

  private static Bitmap backgroundBitmap;
  private static BitmapDrawable backgroundBitmapDrawable;

  /** A reference to the activity for which these methods are applied. */
  protected Activity activity;

  public ActivityUtils(final Activity activity) {
    this.activity = activity;
  }

  /** Creates the purchase error dialogs, or returns null for other ids. */
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;

    switch (id) {
    case DIALOG_CANNOT_CONNECT_TO_MARKET:
      dialog = createMarketAppErrorDialog(R.string.purchase_cannot_connect_message);
      break;

    case DIALOG_SOME_ERROR:
      dialog = createSomeErrorDialog(R.string.purchase_some_error_message);
      break;

    default:
      break;
    } // switch

    return dialog;
  } //onCreateDialog

  /**
   * contentAdv is not used. The layout is set as is and then the background is applied.
   */
  protected void setContentViewWithAd(final int contentAdv, final int content) {
    activity.setContentView(content);
    setBackground();
  }


  /**
   * Ad layout ids are not used. Only the lefty choice between content and contentLefties applies.
   */
  protected void setContentViewWithAd(final int contentAdv, final int content, final int contentAdvLefties, final int contentLefties) {
    // setContentView already calls setBackground, so the call below runs it a second time.
    setContentView(content, contentLefties);
    setBackground();
  } //setContentViewWithAd

  /**
   * Sets the real content view, considering lefties.
   *
   * @param contentResId resource id for the content without lefty option
   * @param leftieResId resource id for the content with lefty option
   */
  protected void setContentView(final int contentResId, final int leftieResId) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // The lefty layout is used only when the preference has been set. With no stored value it
    // defaults to the normal layout.
    if (prefs.getBoolean(activity.getString(R.string.preferences_leftie_enabled_key), false)) {
      activity.setContentView(leftieResId);
    } else {
      activity.setContentView(contentResId);
    }
    setBackground();
  } //setContentView

  /**
   * Sets the background on the fly, falling back to white if the bitmap cannot be loaded.
   */
  protected void setBackground() {
    // Each layout passed in must contain a view with id root, or this cast result is null and the
    // background calls throw.
    ViewGroup rootLayout = (ViewGroup) activity.findViewById(R.id.root);
    try {
      // The bitmap and drawable are static, so they are decoded once per process and shared by
      // every activity that uses this helper.
      if (backgroundBitmap == null) { // a background bitmap is not set yet
        backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_background);
        backgroundBitmapDrawable = new BitmapDrawable(backgroundBitmap);
        backgroundBitmapDrawable.setGravity(Gravity.CENTER);
      }
      rootLayout.getRootView().setBackgroundDrawable(backgroundBitmapDrawable);
    } catch (OutOfMemoryError e) {
      rootLayout.getRootView().setBackgroundColor(Color.WHITE);
    }

  }

  protected boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater inflater = activity.getMenuInflater();
    inflater.inflate(R.menu.activity, menu);
    return true;
  } //onCreateOptionsMenu

  /** Creates a dialog that a market application could not be started.
   * @param messageId string resource id for dialog message
   */
  private Dialog createMarketAppErrorDialog(final int messageId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.purchase_error_title)
      .setIcon(android.R.drawable.stat_sys_warning)
      .setMessage(messageId)
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
          });
    return builder.create();
  }

  /** Creates a dialog that some error occurred in purchasing.
   * @param messageId string resource id for dialog message
   */
  private Dialog createSomeErrorDialog(final int messageId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.purchase_error_title)
      .setIcon(android.R.drawable.stat_sys_warning)
      .setMessage(messageId)
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
          });
    return builder.create();
  }

}
