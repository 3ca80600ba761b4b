/*
 * Lets the user pick files found on the device and import them through the subclass's
 * importMeasurements. RetrieveBPCFilesTask recursively searches the system root, data and external
 * storage directories for names ending in "." plus the subclass's plain-text extension, or reuses
 * the map saved in the instance state, then builds a checkable list. The click listener, the
 * restore loop and ImportTask keep noOfCheckedItems in step with the checked rows, and the import
 * button is enabled only while it is above zero. Importing is gated by a purchase check, and the
 * lock icon is refreshed on resume and on purchase-change broadcasts. The result counts, or null
 * on failure, pick the result dialog.
 */
package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.nornenex.companion.commons.CheckedArrayAdapter;
import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsImporter;
import de.nornenex.companion.commons.purchase.PurchaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for importing measurements.
 */
public abstract class AbstractImportActivity extends AbstractExImportActivity
{
    private ListView listView;
    private CheckedArrayAdapter listAdapter;
    /**
     * Count of checked rows, which the import button state depends on; it is reset to 0 whenever a
     * new adapter is built or an import finishes.
     */
    private int noOfCheckedItems = 0;
    /**
     * Shared by the file search and the import; the task that runs after it was shown dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    private Button importButton;

    /**
     * Maps file name to file. Because names are the keys, files with the same name in different
     * directories collapse into one entry: for /a/x and /b/x only the one put last remains.
     */
    private Map<String, File> bpcFiles;

    /**
     * Bundle keys for the checked names, the found files and the last import result.
     */
    private static final String KEY_CHECKED_FILES = "de.nornenex.bloodpressurecompanion.activities.import.checked";
    private static final String KEY_FILES = "de.nornenex.bloodpressurecompanion.activities.import.files";
    private static final String KEY_RESULT = "de.nornenex.bloodpressurecompanion.activities.import.result";

    // dialogues
    private static final int DIALOG_RESULT_OK = 0;
    private static final int DIALOG_RESULT_ERROR = 1;
    private static final int DIALOG_NOT_PURCHASED = 2;

    /**
     * Counts indexed by the AbstractMeasurementsImporter RESULT_ constants, or null after a failed
     * import. It is kept in the saved state so that a recreated result dialog can still be
     * prepared.
     */
    private List<Integer> importResult;

    /**
     * Refreshes only the lock icon, because the purchase state is checked again when import is
     * clicked.
     */
    private BroadcastReceiver inAppPurchaseBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateImportButtonDrawable();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import);

        Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

        // The import result is restored before the list is set up, so that a result dialog shown
        // again after recreation has its numbers.
        if (savedInstanceState != null
                && savedInstanceState.getSerializable(KEY_RESULT) != null)
        {
            importResult = (List<Integer>) savedInstanceState.getSerializable(KEY_RESULT);
        }

        listView = (ListView) findViewById(R.id.listview_import);

        // Looked up before the search task starts, because its onPostExecute updates the button
        // state.
        importButton = (Button) findViewById(R.id.button_import);

        setUpListView(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered here and unregistered in onPause so the pair stays balanced. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        IntentFilter inAppPurchaseIntentFilter = new IntentFilter();
        inAppPurchaseIntentFilter.addAction("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED");
        registerReceiver(inAppPurchaseBroadcastReceiver, inAppPurchaseIntentFilter);

        // The purchase may have changed while the activity was paused, when no broadcast could
        // reach it.
        updateImportButtonDrawable();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        unregisterReceiver(inAppPurchaseBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_import, menu);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The checked names and the found files are saved so that recreation skips the file search
        // and keeps the selection.
        // While the first search still runs there is no list yet, so nothing is checked.
        outState.putStringArray(KEY_CHECKED_FILES, listAdapter == null ? null : listAdapter.getChecked());
        // Saving the found files lets setUpListView skip the search after recreation.
        outState.putSerializable(KEY_FILES, (HashMap<String, File>) bpcFiles);
        outState.putSerializable(KEY_RESULT, (ArrayList<Integer>) importResult);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // A builder is made for every id, but the default branch returns the superclass dialog
        // without using it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id)
        {
            case DIALOG_RESULT_ERROR:
            {
                builder = configureBuilder(builder);

                builder.setMessage(R.string.import_result_dialog_errormessage);

                break;
            }
            case DIALOG_RESULT_OK:
            {
                builder = configureBuilder(builder);

                // A placeholder message is set so the dialog is built with a message area.
                // onPrepareDialog fills it with the counts each time the dialog is shown.
                builder.setMessage("");

                break;
            }
            case DIALOG_NOT_PURCHASED:
            {
                // This dialog does not use configureBuilder: it has its own title and offers a
                // purchase button next to cancel.
                builder.setTitle(R.string.dialog_notpurchased_title);
                builder.setMessage(R.string.import_dialog_notpurchased_message);

                builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startPurchaseActivity();

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                break;
            }
            default:
            {
                return super.onCreateDialog(id);
            }
        }

        return builder.create();
    }

    /**
     * Adds the shared title and an OK button that cancels the dialog to both result dialogs, and
     * returns the same builder.
     */
    private AlertDialog.Builder configureBuilder(AlertDialog.Builder builder)
    {
        builder.setTitle(R.string.import_result_dialog_title);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        return builder;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
            // The counts are filled in the order imported, ignored, failed. For example, a result
            // with 5 imported, 2 ignored and 1 failed fills the format with 5, 2 and 1.
            case DIALOG_RESULT_OK:
            {
                // set success message
                ((AlertDialog) dialog).setMessage(String.format(getString(R.string.import_result_dialog_okmessage), importResult.get(AbstractMeasurementsImporter.RESULT_IMPORTED), importResult.get(AbstractMeasurementsImporter.RESULT_IGNORED),
                        importResult.get(AbstractMeasurementsImporter.RESULT_FAILED)));

                break;
            }
            default:
            {
                super.onPrepareDialog(id, dialog);

                break;
            }
        }
    }

    public void onImportClicked(View view)
    {
        // The purchase is checked on every click, because the icon only reflects the state at the
        // last resume or broadcast.
        if (PurchaseHelper.getInstance(this).isPurchased(getInAppExImportKey()))
        {
            String[] checkedFilenames = listAdapter.getChecked();

            List<File> files = new ArrayList<File>();

            // Each checked name is mapped back to its file through bpcFiles, which uses the same
            // names as keys.
            for (String filename : checkedFilenames)
            {
                files.add(bpcFiles.get(filename));
            }

            // The progress dialog is indeterminate and cannot be cancelled, so the user waits
            // until ImportTask dismisses it.
            progressDialog = ProgressDialog.show(this, getString(R.string.import_measurements_progressdialog_title),
                    getString(R.string.import_measurements_progressdialog_message), true, false);

            new ImportTask().execute(files);
        }
        else
        {
            showDialog(DIALOG_NOT_PURCHASED);
        }
    }

    public void onRefreshClicked()
    {
        // A null bundle makes setUpListView show the search progress and search again, and no
        // previous selection is restored.
        setUpListView(null);
    }

    /**
     * Called from ImportTask.doInBackground, so it runs off the UI thread. The returned list is
     * read by the RESULT_ constants, and null selects the error dialog.
     */
    abstract protected List<Integer> importMeasurements(List<File> files);

    /**
     * The three roots are merged in order. A later putAll overwrites same-named entries, so
     * external storage wins over data, and data over root.
     */
    private Map<String, File> searchBPCFiles()
    {
        Map<String, File> files = new HashMap<String, File>();

        files.putAll(searchBPCFiles(Environment.getRootDirectory()));
        files.putAll(searchBPCFiles(Environment.getDataDirectory()));
        files.putAll(searchBPCFiles(Environment.getExternalStorageDirectory()));

        return files;
    }

    /**
     * Directories are walked recursively and their matches merged upward, while a plain file is
     * only tested itself. A directory whose listFiles returns null, for example one that can't be
     * read, adds nothing.
     */
    private Map<String, File> searchBPCFiles(File file)
    {
        Map<String, File> files = new HashMap<String, File>();

        if (file.isDirectory())
        {
            File[] childFiles = file.listFiles();

            if (childFiles != null)
            {
                for (File f : file.listFiles())
                {
                    if (f.isDirectory())
                    {
                        files.putAll(searchBPCFiles(f));
                    }
                    else
                    {
                        if (checkBPCFile(f))
                        {
                            files.put(f.getName(), f);
                        }
                    }
                }
            }
        }
        else
        {
            if (checkBPCFile(file))
            {
                files.put(file.getName(), file);
            }
        }

        return files;
    }

    /**
     * The suffix test is case-sensitive, since String.endsWith is. With an extension ext,
     * "data.ext" matches, but "data.EXT" and "dataext" don't.
     */
    private boolean checkBPCFile(File file)
    {
        boolean endsWithBpc = false;

        if (file.getName().endsWith("." + getFileExtensionForPlainText()))
        {
            endsWithBpc = true;
        }

        return endsWithBpc;
    }

    /**
     * The background step either searches the file system or takes the saved map. The bundle is
     * passed through to onPostExecute so the checked names are restored on the UI thread.
     */
    private class RetrieveBPCFilesTask extends AsyncTask<Bundle, Integer, Bundle>
    {
        @Override
        protected Bundle doInBackground(Bundle... params)
        {
            if (params[0] == null
                    || params[0].getSerializable(KEY_FILES) == null)
            {
                bpcFiles = searchBPCFiles();
            }
            else
            {
                bpcFiles = (HashMap<String, File>) (params[0].getSerializable(KEY_FILES));
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Bundle savedInstanceState)
        {
            // The list order follows the HashMap's iteration order and is not sorted.
            List<String> filenames = new ArrayList<String>(bpcFiles.keySet());

            listAdapter = new CheckedArrayAdapter(listView.getContext(), R.layout.listitem_import, R.id.textview_import, filenames, -1, null);
            // The new list starts with nothing checked.
            noOfCheckedItems = 0;

            if (!filenames.isEmpty())
            {
                listAdapter = new CheckedArrayAdapter(listView.getContext(), R.layout.listitem_import, R.id.textview_import, filenames, -1, null);

                listView.setAdapter(listAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        // The row is toggled first and its new state then read, so the counter
                        // moves by one in the matching direction.
                        listAdapter.toggle(position);

                        if (listAdapter.isChecked(position))
                        {
                            noOfCheckedItems++;
                        }
                        else
                        {
                            noOfCheckedItems--;
                        }

                        updateImportButtonState();
                    }
                });

                // Each saved name is toggled once and counted. This only works because the new
                // adapter starts with nothing checked and the counter was just reset to 0.
                // Positions are found by name.
                if (savedInstanceState != null
                        && savedInstanceState.getStringArray(KEY_CHECKED_FILES) != null)
                {
                    for (String checkedFilename : savedInstanceState.getStringArray(KEY_CHECKED_FILES))
                    {
                        listAdapter.toggle(listAdapter.getPosition(checkedFilename));

                        noOfCheckedItems++;
                    }
                }
            }
            else
            {
                // When no files are found, one placeholder row with the hint text is shown. Its list
                // has no click listener, so it cannot be checked.
                filenames.add(String.format(getString(R.string.import_nofilesfound), getFileExtensionForPlainText()));

                listAdapter = new CheckedArrayAdapter(listView.getContext(), R.layout.listitem_import_empty, R.id.textview_import_empty, filenames, -1, null);

                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(null);
            }

            // With no rows checked, or only the hint row shown, the counter is 0 and the button
            // gets disabled.
            updateImportButtonState();

            // No progress dialog is shown when the files come from the saved state, so it may be
            // null here.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Runs the subclass import in the background and stores the result in importResult for
     * onPrepareDialog and the saved state. Afterwards it clears every check and the counter,
     * disables the button, dismisses the progress dialog and shows the OK or error dialog.
     */
    private class ImportTask extends AsyncTask<List<File>, Integer, List<Integer>>
    {
        @Override
        protected List<Integer> doInBackground(List<File>... files)
        {
            importResult = importMeasurements(files[0]);

            return importResult;
        }

        @Override
        protected void onPostExecute(List<Integer> result)
        {
            listAdapter.setAllChecked(false);
            noOfCheckedItems = 0;

            updateImportButtonState();

            progressDialog.dismiss();

            // A null result means the subclass reported a failure, so the error dialog is shown
            // instead of the counts.
            if (result == null)
            {
                showDialog(DIALOG_RESULT_ERROR);
            }
            else
            {
                showDialog(DIALOG_RESULT_OK);
            }
        }
    }

    /**
     * Shows the lock icon to the right of the button text when the import is not purchased, and
     * removes any compound drawable once it is.
     */
    private void updateImportButtonDrawable()
    {
        if (PurchaseHelper.getInstance(this).isPurchased(getInAppExImportKey()))
        {
            importButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else
        {
            importButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_secure), null);
        }
    }

    private void updateImportButtonState()
    {
        // A count of 0 disables the button and a positive count enables it.
        if (noOfCheckedItems == 0)
        {
            importButton.setEnabled(false);
        }
        else if (noOfCheckedItems > 0)
        {
            importButton.setEnabled(true);
        }
    }

    private void setUpListView(Bundle savedInstanceState)
    {
        // A progress dialog is shown only when a search is needed. The task runs even for a
        // restored map, so the list is always built in one place.
        if (savedInstanceState == null
                || savedInstanceState.getSerializable(KEY_FILES) == null)
        {
            progressDialog = ProgressDialog.show(this, String.format(getString(R.string.import_searchfiles_progressdialog_title), getFileExtensionForPlainText()),
                    getString(R.string.import_searchfiles_progressdialog_message), true, false);
        }

        new RetrieveBPCFilesTask().execute(savedInstanceState);
    }
}
