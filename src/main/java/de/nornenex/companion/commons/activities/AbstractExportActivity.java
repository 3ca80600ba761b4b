/*
 * Lets the user pick an export format, a date interval and a target, then exports measurements in
 * the background. The file is either shared through an Android chooser or reported as written to
 * the SD card. onResume reads every setting from the default shared preferences, inflates one of
 * three layouts by format and wires the views, and onPause and the format spinner write the
 * settings back through saveState. The interval is held twice: manualStartDate/manualEndDate keep
 * the dates picked by hand and are what gets stored, while startDate/endDate are what is exported
 * and are overwritten by the preset toggles. onExportClicked checks the purchase, builds
 * format-specific options for the exporter a subclass creates, shows a modal progress dialog and
 * hands the exporter to ExportTask, whose onPostExecute routes the result.
 */
package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.companion.commons.data.export.ExportResult;
import de.nornenex.companion.commons.data.export.PdfExportOptions;
import de.nornenex.companion.commons.data.export.PlainTextExportOptions;
import de.nornenex.companion.commons.data.model.statistics.TimeInterval;
import de.nornenex.companion.commons.data.model.statistics.TimeIntervalUtils;
import de.nornenex.companion.commons.purchase.PurchaseHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract baseclass for activities that allow to export measurements to file and share those files via Android or
 * copy them to SD card.
 *
 */
public abstract class AbstractExportActivity extends AbstractExImportActivity {

    private static final int SHARE_REQUEST_CODE  = 11;

    /**
     * Preference keys for the settings that survive between visits. They are read in onResume and
     * written in saveState, onPause and the format spinner.
     */
    private static final String KEY_FORMAT           = "de.nornenex.bloodpressurecompanion.format";
    private static final String KEY_STARTDATE        = "de.nornenex.bloodpressurecompanion.startdate";
    private static final String KEY_ENDDATE          = "de.nornenex.bloodpressurecompanion.enddate";
    private static final String KEY_TOGGLED          = "de.nornenex.bloodpressurecompanion.toggled";
    private static final String KEY_TARGET           = "de.nornenex.bloodpressurecompanion.target";
    private static final String KEY_SDCARDPATH       = "de.nornenex.bloodpressurecompanion.sdcardpath";
    private static final String KEY_TEXTEXPORTS      = "de.nornenex.bloodpressurecompanion.textexports";
    private static final String KEY_GRAPHICSEXPORT   = "de.nornenex.bloodpressurecompanion.graphicsexport";
    private static final String KEY_USERNAME         = "de.nornenex.bloodpressurecompanion.username";
    private static final String KEY_USERSDAYOFBIRTH  = "de.nornenex.bloodpressurecompanion.usersdayofbirth";

    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_BEGIN_INTERVAL = 0;
    private static final int DIALOG_END_INTERVAL   = 1;
    private static final int DIALOG_HELP           = 2;
    private static final int DIALOG_NOT_PURCHASED  = 3;

    /**
     * Value of toggled when no preset is active and the hand-picked interval applies. setToggle
     * skips it, so it must never be used as an index into toggleButtons.
     */
    private static final int NO_ONE = -1;

    /**
     * Indices into toggleButtons, also stored as the toggled preference. A stored value must be
     * NO_ONE or one of these six, because setToggle indexes the array with it.
     */
    private static final int TOGGLE_TODAY             = 0;
    private static final int TOGGLE_THISWEEK          = 1;
    private static final int TOGGLE_LASTSEVENDAYS     = 2;
    private static final int TOGGLE_LASTTHIRTYDAYS    = 3;
    private static final int TOGGLE_THISYEAR          = 4;
    private static final int TOGGLE_ALL               = 5;

    private ProgressDialog progressDialog;

    private SharedPreferences prefs;

    private AbstractDatabase db;

    /**
     * The interval actually handed to the exporter. It starts as a copy of the manual dates, and
     * the presets then overwrite it.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The hand-picked interval. Only these two are saved, so a preset never overwrites what the
     * user chose in the date pickers.
     */
    private Date manualStartDate;
    private Date manualEndDate;
    /**
     * Which preset is active, or NO_ONE.
     */
    private int toggled;

    private SlidingDrawer slidingDrawer;
    private Button startDateButton;
    private Button endDateButton;

    private String sdCardPath;
    private String username;
    private String usersDayOfBirth;

    /**
     * Holds only until onResume replaces it with the stored format.
     */
    private int format = AbstractMeasurementsExporter.FORMAT_PDF;
    private int target = ExportOptions.TARGET_VIAANDROID;
    /**
     * Bitmasks of the chosen text and graphics parts, restored to the checkboxes in onResume and
     * rebuilt from them by getTextExports and getGraphicsExports.
     */
    private int textExports;
    private int graphicsExports;

    /**
     * Absolute path of the last file shared through Android, set in ExportTask.onPostExecute.
     */
    private String pathToExportedFile;

    private ToggleButton[] toggleButtons = new ToggleButton[6];

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and the database are set up once here, while onResume may run many
        // times. This includes the extra runs that the format spinner triggers itself.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        db = createDatabase();
    }

    /**
     * Implemented by subclasses to build the exporter for the given options. documentType matches
     * the format chosen in onExportClicked: PLAINTEXT, PDF or CSV.
     */
    protected abstract AbstractMeasurementsExporter createtMeasurementsExporter(ExportOptions options, AbstractMeasurementsExporter.DocumentType documentType);

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter inAppPurchaseIntentFilter = new IntentFilter();
        inAppPurchaseIntentFilter.addAction("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED");
        // Registered on every resume and unregistered in onPause, so the lock icon is refreshed
        // only while the activity is in the foreground.
        this.registerReceiver(inAppPurchaseBroadcastReceiver, inAppPurchaseIntentFilter);

        this.format = prefs.getInt(KEY_FORMAT, format);
        // A missing key defaults to the current time, so a first run starts with a manual interval
        // of now..now.
        manualStartDate = new Date(prefs.getLong(KEY_STARTDATE, new Date().getTime()));
        // The working date must be a separate object. The preset handlers call startDate.setTime,
        // which would otherwise rewrite the stored manual date as well.
        startDate = (Date)manualStartDate.clone();
        manualEndDate = new Date(prefs.getLong(KEY_ENDDATE, new Date().getTime()));
        endDate = (Date)manualEndDate.clone();
        // With no stored value the "all" preset is active.
        this.toggled = prefs.getInt(KEY_TOGGLED, TOGGLE_ALL);
        this.target = prefs.getInt(KEY_TARGET, this.target);
        // Defaults of 31 and 7 are masks; setTextExports and setGraphicsExports test each box's
        // bit against them.
        this.textExports = prefs.getInt(KEY_TEXTEXPORTS, 31);
        this.graphicsExports = prefs.getInt(KEY_GRAPHICSEXPORT, 7);
        // Default SD card path is the app name wrapped in separators.
        this.sdCardPath = prefs.getString(KEY_SDCARDPATH, File.separator + //NON-NLS
                this.getString(R.string.app_name) + File.separator);
        this.username = prefs.getString(KEY_USERNAME, ""); //$NON-NLS-1$
        this.usersDayOfBirth = prefs.getString(KEY_USERSDAYOFBIRTH, ""); //$NON-NLS-1$

        // Each format has its own layout. Plain text and PDF get a larger bottom margin on the
        // export button, in dp, than CSV. An unknown format sets no layout, and the findViewById
        // calls below would then find nothing.
        switch (format) {
            case AbstractMeasurementsExporter.FORMAT_PLAINTEXT:
                this.setContentView(R.layout.activity_export_plain);
                this.setBottomMarginOfButton(50);
                break;
            case AbstractMeasurementsExporter.FORMAT_PDF:
                this.setContentView(R.layout.activity_export_pdf);
                this.setBottomMarginOfButton(50);
                break;
            case AbstractMeasurementsExporter.FORMAT_CSV:
                this.setContentView(R.layout.activity_export);
                this.setBottomMarginOfButton(10);
                break;
            default:
                break;
        }

        Utils.setScreenDependentMargin(this, (RelativeLayout) this.findViewById(R.id.root));

        final Spinner formatSpinner = (Spinner) findViewById(R.id.spinner_formats);
        // The spinner position is translated from the stored format rather than stored itself.
        formatSpinner.setSelection(AbstractMeasurementsExporter.getPositionByFormat(format));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // The spinner also reports the selection set above, so this equality check turns
                // that callback into a no-op instead of rebuilding the screen again.
                if (format != AbstractMeasurementsExporter.getFormatByPosition(pos)) {
                    // State is saved before format changes, because saveState reads views by the
                    // current format. For example, the username field exists only in the plain
                    // text and PDF layouts.
                    saveState();
                    format = AbstractMeasurementsExporter.getFormatByPosition(pos);
                    prefs.edit().putInt(KEY_FORMAT, format).commit();
                    // Rerunning onResume inflates the layout for the new format and reloads all
                    // settings from the preferences just written.
                    onResume();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // nothing to do
            }
        });

        // The button references must be set before setToggle. The click handlers it calls update
        // the button texts.
        startDateButton = ((Button) findViewById(R.id.button_begininterval));
        setStartDateButtonsText();

        endDateButton = ((Button) findViewById(R.id.button_endinterval));
        setEndDateButtonsText();

        toggleButtons[TOGGLE_TODAY] = ((ToggleButton) findViewById(R.id.togglebutton_today));
        toggleButtons[TOGGLE_THISWEEK] = ((ToggleButton) findViewById(R.id.togglebutton_currentweek));
        toggleButtons[TOGGLE_LASTSEVENDAYS] = ((ToggleButton) findViewById(R.id.togglebutton_lastsevendays));
        toggleButtons[TOGGLE_LASTTHIRTYDAYS] = ((ToggleButton) findViewById(R.id.togglebutton_lastthirtydays));
        toggleButtons[TOGGLE_THISYEAR] = ((ToggleButton) findViewById(R.id.togglebutton_currentyear));
        toggleButtons[TOGGLE_ALL] = ((ToggleButton) findViewById(R.id.togglebutton_all));
        // Reapplies the stored preset, which recomputes its dates from the current clock.
        setToggle();

        final EditText sdCardPathEditText = (EditText) findViewById(R.id.edittext_sdpath);
        sdCardPathEditText.setText(sdCardPath);

        final RadioGroup targetRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_target);
        // Any target other than the SD card shows as the Android share option.
        if (this.target == ExportOptions.TARGET_SDCARD) {
            targetRadioGroup.check(((RadioButton) findViewById(R.id.radio_sdcard)).getId());
        } else {
            targetRadioGroup.check(((RadioButton) findViewById(R.id.radio_viaandroid)).getId());
        }

        ((EditText) findViewById(R.id.edittext_sdpath)).setEnabled(((RadioButton) findViewById(R.id.radio_sdcard))
                .isChecked());

        targetRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Only the SD card target uses the path field, so it is enabled only for that
                // choice.
                if (((RadioButton) findViewById(R.id.radio_viaandroid)).isChecked()) {
                    target = ExportOptions.TARGET_VIAANDROID;
                    sdCardPathEditText.setEnabled(false);
                } else {
                    target = ExportOptions.TARGET_SDCARD;
                    sdCardPathEditText.setEnabled(true);
                }
            }
        });

        // Only the plain text and PDF layouts have the options drawer.
        if ((format == AbstractMeasurementsExporter.FORMAT_PLAINTEXT) || (format == AbstractMeasurementsExporter.FORMAT_PDF)) {
            slidingDrawer = Utils.setupSlidingDrawer(this, R.id.slidingdrawer_options, this.getString(R.string.export_options));
        }

        // PDF deliberately falls through to the plain text case. It restores its graphics
        // checkboxes and then gets the same text options and user fields as plain text.
        switch (format) {
            case AbstractMeasurementsExporter.FORMAT_PDF:
                setGraphicsExports();
            case AbstractMeasurementsExporter.FORMAT_PLAINTEXT:
                setupCheckboxDetailsHandling();
                this.setTextExports();
                this.setUserInformation();
                break;
            default:
                break;
        }

        // Shows or hides the lock icon according to the current purchase state.
        this.updateExportButtonDrawable();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with registerReceiver in onResume.
        this.unregisterReceiver(this.inAppPurchaseBroadcastReceiver);

        // The format is saved on its own because saveState does not store it.
        prefs.edit().putInt(KEY_FORMAT, format).commit();
        saveState();
    }

    @Override
    protected void onDestroy() {
        // The database is created in onCreate and closed here, so it stays open for the whole
        // lifetime of the activity. A progress dialog still open goes with the window.
        db.close();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog returnDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Calendar calendar = Calendar.getInstance();
        switch (id) {
            case DIALOG_BEGIN_INTERVAL:
                calendar.setTime(startDate);
                returnDialog = new DatePickerDialog(this, new BeginIntervalSetListener(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case DIALOG_END_INTERVAL:
                calendar.setTime(endDate);
                returnDialog = new DatePickerDialog(this, new EndIntervalSetListener(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case DIALOG_HELP:
                builder.setTitle(getString(R.string.export_format_help_dialog_title));
                WebView webView = new WebView(this);
                // The help text is a page loaded from a path kept in a string resource.
                webView.loadUrl(getString(R.string.export_format_help_dialog_message_path));
                builder.setView(webView);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                returnDialog = builder.create();
                break;
            case DIALOG_NOT_PURCHASED:
                builder.setTitle(R.string.dialog_notpurchased_title);
                builder.setMessage(R.string.export_dialog_notpurchased_message);
                // Purchase leads to the purchase activity; cancel only closes the dialog.
                builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        startPurchaseActivity();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
                returnDialog = builder.create();
                break;
            default:
                // Unknown ids go to the superclass.
                returnDialog = super.onCreateDialog(id);
                break;
        }
        return returnDialog;
    }

    @Override
    public void onBackPressed() {
        // if sliding drawer is open then close it on back pressed
        if ((slidingDrawer != null) && (slidingDrawer.isOpened())) {
            slidingDrawer.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_export, menu);
        return true;
    }

    /**
     * Stores the manual dates, not startDate/endDate, so a preset never overwrites the hand-picked
     * interval. Text and user fields are read only for plain text and PDF, and graphics only for
     * PDF, because only those layouts contain the views.
     */
    private void saveState() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(KEY_STARTDATE, manualStartDate.getTime());
        prefsEditor.putLong(KEY_ENDDATE, manualEndDate.getTime());
        prefsEditor.putInt(KEY_TOGGLED, toggled);
        prefsEditor.putInt(KEY_TARGET, this.target);
        prefsEditor.putString(KEY_SDCARDPATH, ((EditText) this.findViewById(R.id.edittext_sdpath)).getText().toString());
        if ((format == AbstractMeasurementsExporter.FORMAT_PLAINTEXT) || (format == AbstractMeasurementsExporter.FORMAT_PDF)) {
            prefsEditor.putInt(KEY_TEXTEXPORTS, this.getTextExports());
            prefsEditor.putString(KEY_USERNAME, ((EditText) this.findViewById(R.id.edittext_username)).getText().toString()); //$NON-NLS-1$
            prefsEditor.putString(KEY_USERSDAYOFBIRTH, ((EditText) this.findViewById(R.id.edittext_usersdayofbirth)).getText()
                    .toString()); //$NON-NLS-1$
        }
        if (format == AbstractMeasurementsExporter.FORMAT_PDF) {
            prefsEditor.putInt(KEY_GRAPHICSEXPORT, this.getGraphicsExports());
        }
        // One commit writes all values together.
        prefsEditor.commit();
    }

    /**
     * Runs the export off the UI thread. progressDialog must already be shown before execute,
     * because onPostExecute dismisses it unconditionally.
     */
    private class ExportTask extends AsyncTask<AbstractMeasurementsExporter, Integer, ExportResult> {

        @Override
        protected ExportResult doInBackground(final AbstractMeasurementsExporter... exporter) {
            // Runs on a worker thread and exports with the single exporter passed to execute.
            return exporter[0].export();
        }

        @Override
        protected void onPostExecute(final ExportResult result) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed here directly.
            progressDialog.dismiss();
            // A result without a file, or with a failure text, is treated as failure or no data.
            // Its text, if any, is shown as a toast, and a null text shows nothing.
            if (result.getFile() == null || result.getText() != null) {
                if (result.getText() != null) {
                    Toast.makeText(getApplicationContext(), result.getText(), Toast.LENGTH_LONG).show();
                }
            } else {
                File file = result.getFile();
                // The target is read from the activity when the export finishes. The
                // non-cancelable progress dialog keeps the user from changing it while the export
                // runs.
                switch (target) {
                    case ExportOptions.TARGET_VIAANDROID:
                        pathToExportedFile = file.getAbsolutePath();
                        shareViaAndroid(file);
                        break;
                    case ExportOptions.TARGET_SDCARD:
                        Toast.makeText(
                                getApplicationContext(),
                                String.format(getString(R.string.export_successful_sdcard), file.getAbsolutePath()),
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * The MIME type follows the current format, and an unknown format leaves the type unset.
         * The file goes as a file URI in EXTRA_STREAM with read permission granted to the
         * receiving app.
         */
        private void shareViaAndroid(final File file) {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            switch (format) {
                case AbstractMeasurementsExporter.FORMAT_PLAINTEXT:
                    shareIntent.setType("text/plain"); //$NON-NLS-1$
                    break;
                case AbstractMeasurementsExporter.FORMAT_PDF:
                    shareIntent.setType("application/pdf"); //$NON-NLS-1$
                    break;
                case AbstractMeasurementsExporter.FORMAT_CSV:
                    shareIntent.setType("text/comma-separated-values"); //$NON-NLS-1$
                    break;
                default:
                    break;
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Launch the Intent using the
            // createChooser() method
            // The second parameter specifies
            // the text that appears in the
            // chooser box.
            AbstractExportActivity.this.startActivity(Intent.createChooser(shareIntent,
                    AbstractExportActivity.this.getString(R.string.export_share_title)));

            // Appends the shared file to a comma-separated list in the preferences, with a leading
            // comma each time. For example, an empty list becomes ",/a.pdf", and then
            // ",/a.pdf,/b.pdf".
            String fileToDelete = prefs.getString("de.nornenex.prefs.filestodelete", ""); //NON-NLS
            fileToDelete += "," + file.getAbsolutePath(); //NON-NLS
            prefs.edit().putString("de.nornenex.prefs.filestodelete", fileToDelete).commit();
        }
    }

    /**
     * Shares the year offset between the begin and end listeners.
     */
    private abstract class IntervalSetListener implements DatePickerDialog.OnDateSetListener {
        /**
         * Date.setYear counts years from 1900, so a picked year y is stored as y - 1900.
         */
        protected static final int YEAR_CORRECTION = 1900;
    }

    private class BeginIntervalSetListener extends IntervalSetListener {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // Only the year, month and day change; the time of day of the stored date is kept.
            // monthOfYear is zero-based, as Date.setMonth expects.
            manualStartDate.setYear(year - YEAR_CORRECTION);
            manualStartDate.setMonth(monthOfYear);
            manualStartDate.setDate(dayOfMonth);
            // A fresh copy again keeps startDate apart from manualStartDate.
            startDate = (Date)manualStartDate.clone();
            setStartDateButtonsText();
            // A date picked by hand overrides any preset, so all toggles are cleared, and toggled
            // becomes NO_ONE so that the next resume keeps the manual interval.
            setToggleButtonStates(false, false, false, false, false, false);
            toggled = NO_ONE;
        }
    }

    private class EndIntervalSetListener extends IntervalSetListener {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // Mirrors BeginIntervalSetListener for the end of the interval.
            manualEndDate.setYear(year - YEAR_CORRECTION);
            manualEndDate.setMonth(monthOfYear);
            manualEndDate.setDate(dayOfMonth);
            endDate = (Date)manualEndDate.clone();
            setEndDateButtonsText();
            setToggleButtonStates(false, false, false, false, false, false);
            toggled = NO_ONE;
        }
    }

    public void onHelpClicked(final View view) {
        showDialog(DIALOG_HELP);
    }

    public void onBeginIntervalClicked(final View view) {
        showDialog(DIALOG_BEGIN_INTERVAL);
    }

    public void onEndIntervalClicked(final View view) {
        showDialog(DIALOG_END_INTERVAL);
    }

    public void onTodayClicked(final View view) {
        // Called from a click and from setToggle. In both cases the button already holds its new
        // state.
        boolean checked = ((ToggleButton) view).isChecked();
        if (checked) {
            TimeInterval timeInterval = TimeIntervalUtils.getTimeIntervalOfToday(this.getApplicationContext());
            startDate.setTime(timeInterval.getStartTime());
            endDate.setTime(timeInterval.getEndTime());
            toggled = TOGGLE_TODAY;
        }
        // Unchecking a preset falls back to the manual interval and clears toggled. Checking one
        // keeps the dates just computed. Either way the button texts are refreshed.
        onIntervalClicked(!checked);
        // Every other preset is unchecked, so at most one is checked at a time.
        setToggleButtonStates(checked, false, false, false, false, false);
    }

    public void onCurrentWeekClicked(final View view) {
        boolean checked = ((ToggleButton) view).isChecked();
        if (checked) {
            TimeInterval timeInterval = TimeIntervalUtils.getTimeIntervalOfCurrentWeek(this.getApplicationContext());
            startDate.setTime(timeInterval.getStartTime());
            endDate.setTime(timeInterval.getEndTime());
            toggled = TOGGLE_THISWEEK;
        }
        onIntervalClicked(checked ? false : true);
        // setToggleButtonStates lists last seven days second and current week third, unlike the
        // TOGGLE_ index order, so current week is the third argument here.
        setToggleButtonStates(false, false, checked, false, false, false);
    }

    public void onLastSevenDaysClicked(final View view) {
        boolean checked = ((ToggleButton) view).isChecked();
        if (checked) {
            TimeInterval timeInterval = TimeIntervalUtils.getTimeIntervalOfLastSevenDays(this.getApplicationContext());
            startDate.setTime(timeInterval.getStartTime());
            endDate.setTime(timeInterval.getEndTime());
            toggled = TOGGLE_LASTSEVENDAYS;
        }
        onIntervalClicked(!checked);
        setToggleButtonStates(false, checked, false, false, false, false);
    }

    public void onLastThirtyDaysClicked(final View view) {
        boolean checked = ((ToggleButton) view).isChecked();
        if (checked) {
            TimeInterval timeInterval = TimeIntervalUtils.getTimeIntervalOfLastThirtyDays(this.getApplicationContext());
            startDate.setTime(timeInterval.getStartTime());
            endDate.setTime(timeInterval.getEndTime());
            toggled = TOGGLE_LASTTHIRTYDAYS;
        }
        onIntervalClicked(!checked);
        setToggleButtonStates(false, false, false, checked, false, false);
    }

    public void onCurrentYearClicked(final View view) {
        boolean checked = ((ToggleButton) view).isChecked();
        if (checked) {
            TimeInterval timeInterval = TimeIntervalUtils.getTimeIntervalOfCurrentYear(this.getApplicationContext());
            startDate.setTime(timeInterval.getStartTime());
            endDate.setTime(timeInterval.getEndTime());
            toggled = TOGGLE_THISYEAR;
        }
        onIntervalClicked(!checked);
        setToggleButtonStates(false, false, false, false, checked, false);
    }

    public void onAllClicked(final View view) {
        boolean checked = ((ToggleButton) view).isChecked();
        if (checked) {
            // With no measurements there is no earliest timestamp, so the interval becomes
            // now..now.
            if (db.getNumberOfMeasurements() == 0L) {
                startDate = new Date();
            } else {
                startDate.setTime(db.getEarliestMeasurementTimestamp());
            }
            // The end is the current moment, so measurements taken up to the click are included.
            endDate = new Date();
            toggled = TOGGLE_ALL;
        }
        onIntervalClicked(!checked);
        setToggleButtonStates(false, false, false, false, false, checked);
    }

    /**
     * manually is true when a preset was just unchecked. The dates then revert to fresh copies of
     * the manual interval.
     */
    private void onIntervalClicked(final boolean manually) {
        if (manually) {
            this.startDate = (Date)this.manualStartDate.clone();
            this.endDate = (Date)this.manualEndDate.clone();
            toggled = NO_ONE;
        }
        setStartDateButtonsText();
        setEndDateButtonsText();
    }

    public void onExportClicked(final View view) {
        // Without the purchase the export is replaced by the purchase dialog.
        if (PurchaseHelper.getInstance(this).isPurchased(this.getInAppExImportKey())) {
            // The path is read from the field now, so text typed since the last save is used.
            String sdPath = ((EditText) this.findViewById(R.id.edittext_sdpath)).getText().toString();
            String name = null;
            String dayOfBirth = null;
            // Name and date of birth exist only in the plain text and PDF layouts and stay null
            // for CSV.
            if ((format == AbstractMeasurementsExporter.FORMAT_PLAINTEXT) || (format == AbstractMeasurementsExporter.FORMAT_PDF)) {
                name = ((EditText) this.findViewById(R.id.edittext_username)).getText().toString();
                dayOfBirth = ((EditText) this.findViewById(R.id.edittext_usersdayofbirth)).getText().toString();
            }

            AbstractMeasurementsExporter exporter = null;

            switch (format) {
                case AbstractMeasurementsExporter.FORMAT_PLAINTEXT:
                    PlainTextExportOptions plainTextExportOptions;
                    // For the SD card the typed path is passed. For Android sharing, the app name
                    // string takes its place.
                    if (target == ExportOptions.TARGET_SDCARD) {
                        plainTextExportOptions = new PlainTextExportOptions(startDate, endDate, target, sdPath, this.getTextExports(), name, dayOfBirth);
                    } else {
                        plainTextExportOptions = new PlainTextExportOptions(startDate, endDate, target, this.getString(R.string.app_name), this.getTextExports(), name, dayOfBirth);
                    }
                    exporter = this.createtMeasurementsExporter(plainTextExportOptions, AbstractMeasurementsExporter.DocumentType.PLAINTEXT);
                    break;
                case AbstractMeasurementsExporter.FORMAT_PDF:
                    PdfExportOptions pdfExportOptions;
                    if (target == ExportOptions.TARGET_SDCARD) {
                        pdfExportOptions = new PdfExportOptions(startDate, endDate, target,
                                ((EditText) this.findViewById(R.id.edittext_sdpath)).getText().toString(), this.getTextExports(), this.getGraphicsExports(), name, dayOfBirth);
                    } else { // ViaAndroid
                        pdfExportOptions = new PdfExportOptions(startDate, endDate, target, this.getString(R.string.app_name), this.getTextExports(), this.getGraphicsExports(), name, dayOfBirth);
                    }
                    exporter = this.createtMeasurementsExporter(pdfExportOptions, AbstractMeasurementsExporter.DocumentType.PDF);
                    break;
                case AbstractMeasurementsExporter.FORMAT_CSV:
                    ExportOptions exportOptions;
                    if (target == ExportOptions.TARGET_SDCARD) {
                        exportOptions = new ExportOptions(startDate, endDate, target, sdPath);
                    } else { // ViaAndroid
                        exportOptions = new ExportOptions(startDate, endDate, target, this.getString(R.string.app_name));
                    }
                    exporter = this.createtMeasurementsExporter(exportOptions, AbstractMeasurementsExporter.DocumentType.CSV);
                    break;
                // An unknown format leaves exporter null.
                default:
                    break;
            }

            // The last two arguments make the dialog indeterminate and not cancelable, so it stays
            // until onPostExecute dismisses it. It must be shown before execute for that reason.
            progressDialog = ProgressDialog.show(this, String.format(this.getString(R.string.export_progressdialog_title), this.getFileExtensionForPlainText()),
                    this.getString(R.string.export_progressdialog_message), true, false);
            new ExportTask().execute(exporter);

        } else {
            showDialog(DIALOG_NOT_PURCHASED);
        }
    }

    /**
     * Each handler reads the button's checked state, so the button is checked first. The handler
     * then behaves as if the user had just turned the preset on. NO_ONE leaves the manual dates
     * copied in onResume.
     */
    private void setToggle() {

        if (toggled != NO_ONE) {
            toggleButtons[toggled].setChecked(true);
        }
        // Rerunning the handler recomputes the preset from the current clock. A stored "last seven
        // days" therefore follows the date the screen is opened, not the dates last shown.
        switch (toggled) {
            case TOGGLE_TODAY:
                onTodayClicked(toggleButtons[TOGGLE_TODAY]);
                break;
            case TOGGLE_THISWEEK:
                onCurrentWeekClicked(toggleButtons[TOGGLE_THISWEEK]);
                break;
            case TOGGLE_LASTSEVENDAYS:
                onLastSevenDaysClicked(toggleButtons[TOGGLE_LASTSEVENDAYS]);
                break;
            case TOGGLE_LASTTHIRTYDAYS:
                onLastThirtyDaysClicked(toggleButtons[TOGGLE_LASTTHIRTYDAYS]);
                break;
            case TOGGLE_THISYEAR:
                onCurrentYearClicked(toggleButtons[TOGGLE_THISYEAR]);
                break;
            case TOGGLE_ALL:
                onAllClicked(toggleButtons[TOGGLE_ALL]);
                break;
            default:
                break;
        }

    }

    /**
     * Builds the text export bitmask from the checkboxes, one bit per box. With every box checked
     * the result is 31.
     */
    private int getTextExports() {
        int exports = 0;
        // The values and details boxes are looked up without a guard, so they are expected in both
        // the plain text and PDF layouts.
        if (((CheckBox) this.findViewById(R.id.checkbox_text_values)).isChecked()) {
            exports |= PlainTextExportOptions.EXPORT_TEXT_VALUES;
        }
        if (((CheckBox) this.findViewById(R.id.checkbox_text_values_details)).isChecked()) {
            exports |= PlainTextExportOptions.EXPORT_TEXT_VALUES_DETAILS;
        }
        // These checkboxes exist only in some app variants' resources. A missing R.id field
        // surfaces as NoSuchFieldError and a view missing from the layout as
        // NullPointerException; either is swallowed so that option contributes nothing.
        try {
            if (((CheckBox) this.findViewById(R.id.checkbox_text_distribution)).isChecked()) {
                exports |= PlainTextExportOptions.EXPORT_TEXT_DISTRIBUTION;
            }
        } catch (final NoSuchFieldError | NullPointerException e) { // the field or view might not exist
        }
        try {
            if (((CheckBox) this.findViewById(R.id.checkbox_text_means)).isChecked()) {
                exports |= PlainTextExportOptions.EXPORT_TEXT_MEANS;
            }
        } catch (final NoSuchFieldError | NullPointerException e) { // the field or view might not exist
        }
        try {
            if (((CheckBox) this.findViewById(R.id.checkbox_text_variation)).isChecked()) {
                exports |= PlainTextExportOptions.EXPORT_TEXT_VARIATION;
            }
        } catch (final NoSuchFieldError e) { // the field might not exist
        }

        return exports;
    }

    /**
     * Fills the user fields from the values loaded in onResume.
     */
    private void setUserInformation() {
        ((EditText) this.findViewById(R.id.edittext_username)).setText(username);
        ((EditText) this.findViewById(R.id.edittext_usersdayofbirth)).setText(usersDayOfBirth);
    }

    /**
     * Only changes to the values checkbox enable or disable the details box; its state at restore
     * time does not.
     */
    private void setupCheckboxDetailsHandling() {
        // if the values checkbox is not selected then also disable the detail values checkbox
        ((CheckBox) this.findViewById(R.id.checkbox_text_values)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                ((CheckBox) AbstractExportActivity.this.findViewById(R.id.checkbox_text_values_details)).setEnabled(isChecked);
            }
        });
    }

    /**
     * Restores the text checkboxes from the stored mask by testing each box's own bit. With the
     * default of 31, every test passes and all boxes start checked.
     */
    private void setTextExports() {
        ((CheckBox) this.findViewById(R.id.checkbox_text_values)).setChecked((this.textExports & PlainTextExportOptions.EXPORT_TEXT_VALUES) == PlainTextExportOptions.EXPORT_TEXT_VALUES);
        ((CheckBox) this.findViewById(R.id.checkbox_text_values_details))
                .setChecked((this.textExports & PlainTextExportOptions.EXPORT_TEXT_VALUES_DETAILS) == PlainTextExportOptions.EXPORT_TEXT_VALUES_DETAILS);
        try {
            ((CheckBox) this.findViewById(R.id.checkbox_text_distribution)).setChecked((this.textExports &
                    PlainTextExportOptions.EXPORT_TEXT_DISTRIBUTION) == PlainTextExportOptions.EXPORT_TEXT_DISTRIBUTION);
        } catch (final NoSuchFieldError | NullPointerException e) { // the field or view might not exist
        }
        try {
            ((CheckBox) this.findViewById(R.id.checkbox_text_means)).setChecked((this.textExports &
                    PlainTextExportOptions.EXPORT_TEXT_MEANS) == PlainTextExportOptions.EXPORT_TEXT_MEANS);
        } catch (final NoSuchFieldError | NullPointerException e) { // the field or view might not exist
        }
        try {
            ((CheckBox) this.findViewById(R.id.checkbox_text_variation)).setChecked((this.textExports &
                    PlainTextExportOptions.EXPORT_TEXT_VARIATION) == PlainTextExportOptions.EXPORT_TEXT_VARIATION);
        } catch (final NoSuchFieldError e) { // the field might not exist
        }
    }

    /**
     * Builds the graphics bitmask in the same way as getTextExports. Timeline adds 1, distribution
     * adds 2 and variation adds 4, so all three together give 7.
     */
    private int getGraphicsExports() {
        int exports = 0;
        if (((CheckBox) this.findViewById(R.id.checkbox_graphic_timeline)).isChecked()) {
            exports |= PdfExportOptions.EXPORT_GRAPHICS_READINGS;
        }
        try {
            if (((CheckBox) this.findViewById(R.id.checkbox_graphic_distribution)).isChecked()) {
                exports |= PdfExportOptions.EXPORT_GRAPHICS_DISTRIBUTION;
            }
        } catch (final NoSuchFieldError | NullPointerException e) { // the field or view might not exist
        }
        try {
            if (((CheckBox) this.findViewById(R.id.checkbox_graphic_variation)).isChecked()) {
                exports |= PdfExportOptions.EXPORT_GRAPHICS_VARIATION;
            }
        } catch (final NoSuchFieldError e) { // the field might not exist
        }

        return exports;
    }

    /**
     * Mirrors setTextExports for the PDF graphics boxes. The timeline box has no guard and must
     * exist in the PDF layout.
     */
    private void setGraphicsExports() {
        ((CheckBox) this.findViewById(R.id.checkbox_graphic_timeline)).setChecked((this.graphicsExports &
                PdfExportOptions.EXPORT_GRAPHICS_READINGS) == PdfExportOptions.EXPORT_GRAPHICS_READINGS);
        try {
            ((CheckBox) this.findViewById(R.id.checkbox_graphic_distribution)).setChecked((this.graphicsExports &
                    PdfExportOptions.EXPORT_GRAPHICS_DISTRIBUTION) == PdfExportOptions.EXPORT_GRAPHICS_DISTRIBUTION);
        } catch (final NoSuchFieldError | NullPointerException e) { // the field or view might not exist
        }
        try {
            ((CheckBox) this.findViewById(R.id.checkbox_graphic_variation)).setChecked((this.graphicsExports &
                    PdfExportOptions.EXPORT_GRAPHICS_VARIATION) == PdfExportOptions.EXPORT_GRAPHICS_VARIATION);
        } catch (final NoSuchFieldError e) { // the field might not exist
        }
    }

    /**
     * Shows the abbreviated weekday followed by the locale's short date, for example "Mon, " plus
     * the date in the device's format.
     */
    private void setStartDateButtonsText() {
        this.startDateButton.setText(DateFormat.format("E, ", this.startDate) +
                DateFormat.getDateFormat(this).format(this.startDate));
    }

    private void setEndDateButtonsText() {
        this.endDateButton.setText(DateFormat.format("E, ", this.endDate) + DateFormat.getDateFormat(this)
                .format(this.endDate));
    }

    /**
     * The parameter order differs from the TOGGLE_ indices: last seven days comes second and
     * current week third. All six buttons are set, so any button not passed true is unchecked.
     */
    private void setToggleButtonStates(final boolean todayChecked, final boolean lastSevenDaysChecked, final boolean currentWeekChecked, final boolean lastThirtyDaysChecked,
                                       final boolean thisYearChecked, final boolean allChecked) {
        toggleButtons[TOGGLE_TODAY].setChecked(todayChecked);
        toggleButtons[TOGGLE_LASTSEVENDAYS].setChecked(lastSevenDaysChecked);
        toggleButtons[TOGGLE_THISWEEK].setChecked(currentWeekChecked);
        toggleButtons[TOGGLE_LASTTHIRTYDAYS].setChecked(lastThirtyDaysChecked);
        toggleButtons[TOGGLE_THISYEAR].setChecked(thisYearChecked);
        toggleButtons[TOGGLE_ALL].setChecked(allChecked);
    }

    /**
     * Converts dp to pixels by the screen density and truncates. For example, 50 at density 1.5
     * gives 75 px, and 10 at 1.33 gives 13 px.
     */
    private void setBottomMarginOfButton(final int margin) {
        float d = this.getResources().getDisplayMetrics().density;
        Button button = (Button) this.findViewById(R.id.button_export);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.bottomMargin = (int) (margin * d);
        button.setLayoutParams(params);
    }

    private void updateExportButtonDrawable() {
        Button exportButton = (Button) this.findViewById(R.id.button_export);
        // The lock icon is shown on the right of the button only while the export is not
        // purchased.
        if (PurchaseHelper.getInstance(this).isPurchased(this.getInAppExImportKey())) {
            exportButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            exportButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    this.getResources().getDrawable(android.R.drawable.ic_secure), null);
        }
    }

    /**
     * Reacts to the purchase-changed action registered in onResume so the button icon follows a
     * purchase made while this screen is open.
     */
    private BroadcastReceiver inAppPurchaseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateExportButtonDrawable();
        }
    };
}
