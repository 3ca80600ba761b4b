/*
 * Runs a licensing check behind a progress dialog when the splash screen opens, then either moves
 * on to the start activity or shows one of several dialogs. onCreate shows the progress dialog and
 * starts CheckLicensingTask, which either reuses a stored successful result or hands a callback to
 * the AndroidPIT checker. The callbacks post their UI work through the Handler created in onCreate
 * and dismiss the shared progress dialog. They then pick a dialog id that onCreateDialog turns
 * into a retry, not-licensed, failure or disclaimer dialog. A successful check and an accepted
 * disclaimer are both stored in shared preferences, so later launches skip the network check and
 * the disclaimer.
 */
package de.nornenex.companion.commons.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import de.androidpit.licensing.AndroidPitLicenseCheckCode;
import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;
import de.nornenex.companion.commons.Constants;
import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.SplashHandler;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.purchase.PurchaseService;

import java.io.File;

/** Abstract splash activity to be subclassed. Does licensing checks.
 *
 */
public abstract class AbstractSplashActivity extends AbstractActivity implements SplashHandler {

  /**
   * Reason code passed to allow() when a stored successful check is reused; if it reached
   * dontAllow it would fall through to the retry dialog.
   */
  private static final int SOME_REASON = 2011;

  /**
   * Dialog ids handled by onCreateDialog; any other id is passed to the superclass.
   */
  private static final int DIALOG_LICENSING_FAILURE_ANDROIDPIT = 4;
  private static final int DIALOG_DISCLAIMER = 3;
  private static final int DIALOG_LICENSING_FAILURE = 2;
  private static final int DIALOG_LICENSING_NOTLICENSED = 1;
  private static final int DIALOG_RETRY_LICENSING_CHECK = 0;

  /**
   * Static so the callbacks and the retry button can all reach the dialog currently shown; each
   * dismiss in a callback relies on a show having happened before that check started.
   */
  private static ProgressDialog progressDialog;

  /**
   * Created on the UI thread in onCreate, so Runnables the background check posts to it run on the
   * UI thread, where dialogs may be shown.
   */
  private Handler handler;

  /**
   * Holds the flags for a successful check, an accepted disclaimer and restored purchases, plus
   * the comma-separated list of temp files to delete.
   */
  private SharedPreferences prefs;

  /** {@inheritDoc} */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash);

    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // Indeterminate and not cancelable, so the user waits until a licensing callback dismisses it.
    progressDialog =
    	ProgressDialog.show(this, getString(R.string.licensing_progress_title),
    	    getString(R.string.licensing_progress_message), true, false);

  	// Start licensing checker and wait for result
    this.handler = new Handler();
  	// The handler must exist before the task starts, because every callback posts its UI work to
  	// it.
  	new CheckLicensingTask().execute(handler);
  } // onCreate

  /**{@inheritDoc} */
  @Override
  protected Dialog onCreateDialog(final int id) {
    AlertDialog.Builder builder = null;

    switch (id) {
    case DIALOG_RETRY_LICENSING_CHECK:
      builder = createRetryLicensingCheckDialogBuilder();
      break;

    case DIALOG_LICENSING_NOTLICENSED:
      builder = createNotLicensedDialogBuilder();
      break;

    case DIALOG_LICENSING_FAILURE:
      builder = createLicensingCheckFailureDialogBuilder(getString(R.string.licensing_failure_dialog_message));
      break;

    case DIALOG_LICENSING_FAILURE_ANDROIDPIT:
      builder = createLicensingCheckFailureDialogBuilder(getString(R.string.licensing_failure_dialog_message_androidpit));
      break;

    case DIALOG_DISCLAIMER:
      builder = createDisclaimerDialogBuilder();
      break;

    default:
      return super.onCreateDialog(id);

    } // switch

    // Every case above assigns builder, so it is non-null here.
    return builder.create();
  } //onCreateDialog

  /** Creates a dialog builder to display a disclaimer. */
  private AlertDialog.Builder createDisclaimerDialogBuilder() {
    // The disclaimer is loaded from a URL held in a string resource into a WebView that serves as
    // the dialog body.
    WebView about = new WebView(this);
    about.loadUrl(getString(R.string.disclaimer_path));

    // displays disclaimer
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_disclaimer_title)
      .setView(about).setIcon(R.drawable.ic_launcher).setCancelable(false)
      .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // Stored before moving on so onAllowed skips this dialog on later launches; commit
              // writes synchronously.
              prefs.edit().putBoolean("de.nornenex.prefs.disclaimeraccepted", true).commit();
              dialog.cancel();
              // Repeats the accepted branch of onAllowed without deleteTempFiles: it restores
              // purchases, blocks for the splash delay, then finishes and starts the start
              // activity.
              handlePurchases();
              showSplash();
              finish();
              startStartActivity();
            }
          }).setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              onCancelledClicked(dialog);
            }
          });
    return builder;
  } //createDisclaimerDialogBuilder

  /** Creates a dialog builder for a retry licensing check. */
  private AlertDialog.Builder createRetryLicensingCheckDialogBuilder() {
    // Captured for the posted Runnable, where 'this' would refer to the Runnable itself.
    final Activity activity = this;

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
      .setTitle(R.string.licensing_failure_dialog_title)
      .setMessage(R.string.licensing_retrycheck_dialog_message);

    builder.setPositiveButton(R.string.licensing_button_retry, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();

        // Posted to the same handler queue the new check's callback will use, so the show runs
        // before that callback's dismiss.
        handler.post(new Runnable() {
          @Override
          public void run() {
            progressDialog =
              ProgressDialog.show(activity, activity.getString(R.string.licensing_progress_title),
                  activity.getString(R.string.licensing_progress_message), true, false);
          }
        });
        // A fresh task each time, since an AsyncTask instance can be executed only once.
        new CheckLicensingTask().execute(handler);

      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        onCancelledClicked(dialog);
      }
    });
    return builder;
  } //createRetryLicensingCheckDialogBuilder

  /** Creates a dialog builder for a non-license. */
  private AlertDialog.Builder createNotLicensedDialogBuilder() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
      .setTitle(R.string.licensing_notlicensed_dialog_title)
      .setMessage(R.string.licensing_notlicensed_dialog_message);

    builder.setPositiveButton(R.string.licensing_button_purchase, new DialogInterface.OnClickListener() {

      public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        // Opens the app's store page, built from the package_name string resource, and finishes so
        // the splash is not left behind it.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
          .setData(Uri.parse("http://www.androidpit.de/de/android/market/apps/app/" + getString(R.string.package_name)));
        startActivity(goToMarket);
        finish();
      } });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        onCancelledClicked(dialog);
      }
    });
    return builder;
  } //createNotLicensedDialogBuilder

  /**Creates a dialog builder for failed licensing checks.
   * @param message license fail message
   */
  private AlertDialog.Builder createLicensingCheckFailureDialogBuilder(final String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
      .setTitle(R.string.licensing_failure_dialog_title).setMessage(message);

    builder.setPositiveButton(R.string.licensing_button_sendmail, new DialogInterface.OnClickListener() {

      public void onClick(final DialogInterface dialog, final int which) {
        sendMail();
        dialog.cancel();
        finish();
      } });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        onCancelledClicked(dialog);
      }
    });
    return builder;
  } //createLicensingCheckFailureDialogBuilder

  /** Starts a chooser for an email application. */
  private void sendMail() {
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("text/plain");
    // EXTRA_EMAIL expects a String array, hence the one-element array.
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.developermailaddress)});
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.licensing_failure_dialog_title));
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.licensing_mail_body));
    startActivity(Intent.createChooser(emailIntent, getString(R.string.licensing_mail_title)));
  } //sendMail

  /*#
   * Close dialog and finish this activity.
   */
  private void onCancelledClicked(final DialogInterface dialog) {
    // Every negative button in this class calls this, so declining any dialog ends the splash
    // without reaching the start activity.
    dialog.cancel();
    finish();
  }

  /*#
   * Create a new LicenseChecker for Google Play licensing checks.
   */
  private LicenseChecker createLicensingCheckerForGooglePlay() {
    return new LicenseChecker(
        getApplicationContext(),
        new ServerManagedPolicy(getApplicationContext(), new AESObfuscator(Constants.SALT,
            getApplicationContext().getPackageName(), getAndroidId())),
        Utils.getGooglePlaysPublicKey(this));
  } //createLicensingCheckerForGooglePlay

  /** Creates a new AndroidPitLicenseChecker for AndroidPIT licensing checks. */
  private AndroidPitLicenseChecker createLicensingCheckerForAndroidPIT() {
    // Built like the Google Play checker, but it also passes the Google Play public key as the
    // last argument.
    return new AndroidPitLicenseChecker(this, // Your Context
    		getPackageName(), // Your App Center package name
    		Utils.getAndroidPitsPublicKey(), //Your RSA key
    		new ServerManagedPolicy(this, // Your Context
    				new AESObfuscator(Constants.SALT, // An array of random bytes
    				getPackageName(), // Your app's package name
                    getAndroidId())),
        Utils.getGooglePlaysPublicKey(this));
  } //createLicensingCheckerForAndroidPIT

  /**
   * Returns the device's Android ID.
   *
   * @return the Android ID
   */
  private String getAndroidId() {
    String deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
        Settings.Secure.ANDROID_ID);
    return deviceId;
  } //getAndroidId

  /**
   * Starts restoring previous purchases unless they were already restored.
   */
  private void handlePurchases() {
  	// handle purchases
    if (!prefs.getBoolean("de.nornenex.prefs.pruchaserestored", false)) {
      // Routed explicitly to PurchaseService; because the flag is checked here, each path to the
      // start activity starts the service again until that preference is true.
      Intent intent = new Intent("de.nornenex.purchase.RESTORE_TRANSACTIONS");
      intent.setClass(this, PurchaseService.class);
      startService(intent);
    }
  } // handlePurchases

   /**
    * Deletes all temporary files, names of which are stored in Share Preferences.
    */
   private void deleteTempFiles() {
	 // The list is stored comma-separated; an empty preference splits into one empty path, whose
	 // delete fails and is only logged.
	 for (String filePath : prefs.getString("de.nornenex.prefs.filestodelete", "").split(",")) {
	   File file = new File(filePath);
	   boolean success = file.delete();
	   if (success) {
		 Log.d(this.getClass().getSimpleName(), "temporary file deleted: " + filePath);
	   } else {
		 Log.d(this.getClass().getSimpleName(), "temporary could not be file deleted: " + filePath);
	   }
	 }
	   // Cleared even when some deletions failed, so failed paths are not retried.
	   prefs.edit().putString("de.nornenex.prefs.filestodelete", "").commit();
  } // deleteTempFiles

  /** Blocks briefly so the splash stays visible. */
  private void showSplash() {
    // little delay for splash
     try {
       // Both callers run on the UI thread, so the screen stays on the splash for 1.5 seconds
       // without responding.
       Thread.sleep(1500);
     } catch (InterruptedException e) {
       Log.w(this.getClass().getSimpleName(), "Showing splash was interrupted");
     }
   } // showSplash


  /**
   * Abstract implementation of a callback for licensing checks.
   */
  private abstract class AbstractLicenseCheckerCallback {

    /**
     * Handler whose thread receives all UI work from the callbacks.
     */
    protected Handler handler;

    public AbstractLicenseCheckerCallback(final Handler pHandler) {
      this.handler = pHandler;
    }

    /**
     * Common implementation for an allowed licensing check.
     */
    public void onAllowed() {
      // Committed before the UI step, so the next CheckLicensingTask takes the shortcut without a
      // network check.
      prefs.edit().putBoolean("de.nornenex.prefs.licensingchecksuccessful", true).commit();

      // UI work is posted to the handler's thread
      handler.post(new Runnable() {

        @Override
        public void run() {
          // Dismisses the static dialog shown in onCreate or by the retry button.
          progressDialog.dismiss();
          // On the first approval the disclaimer is shown, and its accept button continues the
          // flow, so this path reaches the start activity only once the disclaimer is accepted.
          if (!prefs.getBoolean("de.nornenex.prefs.disclaimeraccepted", false)) {
        	// show disclaimer first
        	showDialog(DIALOG_DISCLAIMER);
          } else {
            // Order: restore purchases, delete temp files, wait for the splash, then finish and
            // start the start activity.
            handlePurchases();
            deleteTempFiles();
            showSplash();
            finish();
            startStartActivity();
          }
        } // run
      }); //handler.post
    } // onAllowed

  } // AbstractLicenseCheckerCallback


  /**
   * Implementation of a LicenseCheckerCallback for retrieving the results for the licensing checks from Google Play.
   */
  private class GooglePlayLicenseCheckerCallback extends AbstractLicenseCheckerCallback implements LicenseCheckerCallback {

    public GooglePlayLicenseCheckerCallback(final Handler pHandler) {
      super(pHandler);
    }

    /**{@inheritDoc} */
    @Override
    public void allow(final int reason) {
      Log.i(this.getClass().getSimpleName(), "Allow (Google Play) for reason: " + String.valueOf(reason));
      super.onAllowed();
    }

    /**{@inheritDoc} */
    @Override
    public void dontAllow(final int reason) {
      Log.w(this.getClass().getSimpleName(), "Don't allow (Google Play) for reason: " + String.valueOf(reason));
      // The reason decides which dialog follows: 1, 2 or 3 show the generic failure dialog, 561
      // the not-licensed dialog, and SOME_REASON or any other value the retry dialog.
      handler.post(new Runnable() {

        @Override
        public void run() {
          progressDialog.dismiss();

          switch (reason) {
          case 1: // Fallthrough
          case 2: // Fallthrough
          case 3:
          	showDialog(DIALOG_LICENSING_FAILURE);
            break;
          case 561:
            showDialog(DIALOG_LICENSING_NOTLICENSED);
            break;
          case SOME_REASON:
            // Fallthrough
          default:
	        Log.e("", String.valueOf(6));
	        showDialog(DIALOG_RETRY_LICENSING_CHECK);
	        break;

          } // switch
        } // run
      }); // handler.post
    } //dontAllow

    /**{@inheritDoc} */
    @Override
    public void applicationError(final int errorCode) {
      Log.e(this.getClass().getSimpleName(), "Google Play licensing check error: " + String.valueOf(errorCode));
      // Error codes reuse the mapping in dontAllow, so an error code equal to one of those reason
      // values picks the same dialog.
      dontAllow(errorCode);
    } // applicationError

  } // GooglePlayLicenseCheckerCallback



  /**
   * A callback for AndroidPIT licensing checks.
   */
  private class AndroidPitLicenseCheckerCallback extends AbstractLicenseCheckerCallback implements IAndroidPitLicenseCheckerCallback {

    /**
     * Shadows the inherited field; the constructor sets both to the same handler.
     */
    private Handler handler;

    /** Constructor */
    public AndroidPitLicenseCheckerCallback(final Handler pHandler) {
      super(pHandler);
      this.handler = pHandler;
    }

    /**{@inheritDoc} */
    @Override
    public void allow() {
      Log.i(this.getClass().getSimpleName(), "Allowed (AndroidPIT)");
      super.onAllowed();
    }

    /**{@inheritDoc} */
    @Override
    public void applicationError(final AndroidPitLicenseCheckCode errorCode) {
      Log.e(this.getClass().getSimpleName(), "AndroidPIT licensing check error: " + errorCode.toString());

      handler.post(new Runnable() {

        public void run() {
          progressDialog.dismiss();

          // ERROR_NOT_APP_CENTER_MANAGED is treated as not licensed; every other error shows the
          // generic failure dialog.
          if (errorCode == AndroidPitLicenseCheckCode.ERROR_NOT_APP_CENTER_MANAGED) {
        	showDialog(DIALOG_LICENSING_NOTLICENSED);
          } else {
        	showDialog(DIALOG_LICENSING_FAILURE);
          }
        } // run
      });
    }

    /**{@inheritDoc} */
    @Override
    public void dontAllow() {
      Log.w(this.getClass().getSimpleName(), "Don't allow (AndroidPIT)");
      // Posted so the dialog is shown on the handler's UI thread rather than the checker's thread.
      handler.post(new Runnable() {

	    public void run() {
          progressDialog.dismiss();
          showDialog(DIALOG_LICENSING_NOTLICENSED);
		} // run
	  }); // handler.post
    } // dontAllow
  } // AndroidPitLicenseCheckerCallback

  /**
   * An AsyncTask for invoking the licensing check off the UI thread.
   */
  private class CheckLicensingTask extends AsyncTask<Handler, Integer, Integer> {

    @Override
    protected Integer doInBackground(final Handler... params) {
      int count = 0;
      // This callback is used only by the shortcut and default branches; a real check gets its own
      // new callback.
      GooglePlayLicenseCheckerCallback handler = new GooglePlayLicenseCheckerCallback(params[0]);
      // A stored successful check skips network licensing and goes straight to onAllowed.
      if (prefs.getBoolean("de.nornenex.prefs.licensingchecksuccessful", false)) {
        // we already checked successfully once
    	handler.allow(SOME_REASON);
      } else {
        // Fixed at 2, so the AndroidPIT checker is created; case 1 would use Google Play
        // licensing, and the default would allow without any check.
        int success = 2;
        switch (success) {
        case 1:
          LicenseChecker checker = createLicensingCheckerForGooglePlay();
          checker.checkAccess(new GooglePlayLicenseCheckerCallback(params[0]));
          break;
        case 2:
          AndroidPitLicenseChecker checker2 = createLicensingCheckerForAndroidPIT();
          // Passes the activity's handler rather than params[0]; every execute call in this class
          // passes that same handler.
          checker2.checkAccess(new AndroidPitLicenseCheckerCallback(AbstractSplashActivity.this.handler));
          break;
        default:
          handler.allow(SOME_REASON);
          break;
        } // switch
      }
      return count;
    } //doInBackground

  } //CheckLicensingTask

} //AbstractSplashActivity
