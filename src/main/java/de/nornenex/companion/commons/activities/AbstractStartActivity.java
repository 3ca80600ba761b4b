/*
 * Builds the start screen as a grid of labelled icon buttons, plus an options menu with an about
 * dialog and a preferences entry. The subclass supplies the button texts, the icons and what each
 * click does. onCreate sizes the grid from the display, then fills it through GridAdapter, which
 * pairs each text from getTexts() with the drawable at the same position from
 * getDrawablesResourceIds() and forwards clicks to onButtonClick. The two arrays must therefore
 * share their order, with at least as many drawables as texts.
 */
package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;

/**
 * Abstract start activity for the app specific subclasses.
 *
 */
public abstract class AbstractStartActivity extends AbstractActivity {

  private static final int DIALOG_ABOUT = 0;

  /** {@inheritDoc} */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);

    GridView gridView = (GridView) findViewById(R.id.gridview_start);

    // set up number of columns and vertical spacing
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Landscape gets three columns and portrait two; on an 800-pixel-high screen the spacing below
    // is 800 / 15 = 53 pixels after integer division.
    if (metrics.widthPixels > metrics.heightPixels) {
      gridView.setNumColumns(3);
    } else {
      gridView.setNumColumns(2);
    }
    int verticalSpacing = metrics.heightPixels / 15;
    gridView.setVerticalSpacing(verticalSpacing);

    // create the adapter
    GridAdapter adapter = new GridAdapter(this, R.layout.griditem_start, R.id.textview_start_buttons, getTexts());
    gridView.setAdapter(adapter);

    Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));
  } //onCreate

  /** {@inheritDoc} */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.activity_start, menu);
    return true;
  } //onCreateOptionsMenu

  /** {@inheritDoc} */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item)  {
    // Only ids not handled here are passed to the superclass.
    boolean result = true;
    if (item.getItemId() == R.id.menu_activity_about) {
      showDialog(DIALOG_ABOUT);
    } else if (item.getItemId() == R.id.menu_activity_preferences) {
      startPreferencesActivity();
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  } //onOptionsItemSelected

  /** {@inheritDoc} */
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    switch (id) {
    case DIALOG_ABOUT:

      // The about text is loaded from a URL held in a string resource, and the title inserts
      // app_name into the dialog_about_title format string.
      WebView about = new WebView(this);
      about.loadUrl(getString(R.string.about_path));

      // displays about
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(String.format(getString(R.string.dialog_about_title), getString(R.string.app_name)))
        .setView(about).setIcon(R.drawable.ic_menu_about)
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
              }
            });
      dialog = builder.create();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  } //onCreateDialog

  /**
   * A grid adapter that attach click listeners to the buttons
   */
  public class GridAdapter extends ArrayAdapter<String> {

    /**
     * Resource ids indexed by grid position, read once in the constructor.
     */
    private int[] drawable;

    public GridAdapter(final Context context, final int resource, final int textViewResourceId, final String[] strings) {
      super(context, resource, textViewResourceId, strings);

      drawable = getDrawablesResourceIds();
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      // The superclass inflates or reuses the item view and sets its text from the strings array.
      View item = super.getView(position, convertView, parent);

      TextView button = (TextView) item.findViewById(R.id.textview_start_buttons);
      // Puts the icon above the text; a position beyond the drawable array throws
      // ArrayIndexOutOfBoundsException.
      button.setCompoundDrawablesWithIntrinsicBounds(0, drawable[position], 0, 0);

      // A new listener is set on every getView call, so a recycled view reports its current
      // position.
      button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
          onButtonClick(position);
        }
      });

      return item;
    } //getView
  } //GridAdapter

  /**
   * Must return one drawable id for each entry of getTexts(), in the same order.
   */
  protected abstract int[] getDrawablesResourceIds();
  protected abstract String[] getTexts();
  protected abstract void onButtonClick(final int position);
  protected abstract void startPreferencesActivity();
} //AbstractStartActivity
