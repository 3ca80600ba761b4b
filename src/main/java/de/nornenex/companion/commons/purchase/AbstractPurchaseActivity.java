/*
 * Shows a single-choice list of products, binds to PurchaseService and sends purchase requests for
 * the chosen product. Subclasses supply three parallel arrays (titles, descriptions, ids) that are
 * indexed by list position. onCreate only reads an optional product id from the launching intent.
 * onResume builds the screen, restores the saved selection from shared preferences, and either
 * binds the service or reuses a connection that is still open. That pending id is bought as soon
 * as a connected service is seen, in onResume or in onServiceConnected, under one class-wide lock.
 * onPause saves the selection; onDestroy unbinds.
 */
package de.nornenex.companion.commons.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.nornenex.companion.commons.CheckedArrayAdapter;
import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.activities.AbstractActivity;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The abstract purchase activity is the base for all other purchase activities and provides an
 * interface for displaying and refreshing purchase related information.
 */
public abstract class AbstractPurchaseActivity extends AbstractActivity implements
        PurchaseCallback {

    /**
     * Extra string, if an activity should start purchasing a product directly.
     */
    public static final String INTENT_EXTRA_PRODUCT_ID_TO_PURCHASE =
            "de.nornenex.companion.commons.purchase.productid";

    /** The shared preferences key for the current product. */
    private static final String PREFS_KEY_CURRENT_PRODUCT =
            "de.nornenex.speakcompanion.inaap.currentproduct";

    /** Product id to purchase as soon as the purchase service is connected. */
    private String productIdToPurchase;

    /** Product titles. */
    private String[] productTitles;

    /** Product descriptions. */
    private String[] productDescs;

    /** The Market PurchaseService. */
    protected PurchaseService purchaseService;

    /** True if market service is connected. */
    protected volatile boolean isPurchaseServiceConnected = false;

    /** True when bind is called. */
    private boolean isPurchaseServiceBound = false;

    /** Nothing is checked in list. */
    private static final int NOTHING_CHECKED = -1;

    /** Dialog ID for error list. */
    private static final int ERROR_DIALOG_ID = -1;

    /** Shared preferences. */
    private static SharedPreferences prefs;

    /** Product Ids. */
    private String[] productIds;

    /** Product list. */
    private ListView listView;

    /** Purchase button. */
    private Button purchaseButton;

    /** Error list view. */
    private ListView errorListView;

    /** Error menu item. */
    private MenuItem errorMessageItem;

    /** List adapter of the product list. */
    private ExtendedCheckedArrayAdapter listAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent has no such extra; a non-null id stays pending until a
        // connected service is seen, then is purchased once and cleared.
        productIdToPurchase =
                getIntent().getStringExtra(AbstractPurchaseActivity.INTENT_EXTRA_PRODUCT_ID_TO_PURCHASE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register receiver for notifications on purchase state changes
        final IntentFilter inAppPurchaseIntentFilter = new IntentFilter();
        inAppPurchaseIntentFilter.addAction("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED");
        // Registered on every resume and unregistered in onPause, so each resume/pause cycle
        // registers the receiver exactly once.
        this.registerReceiver(this.inAppPurchaseBroadcastReceiver, inAppPurchaseIntentFilter);

        // The service is unbound only in onDestroy, so after a pause the flag is still true and
        // the existing connection is reused instead of binding a second time.
        if (!this.isPurchaseServiceConnected) {
            // Market plugin has not been initialized, do initialization now
            this.bindPurchaseService();
        } else {
            // The Market service is already initialized, simulate connection
            this.onMarketServiceConnected();
        }

        // The layout, views and adapter are rebuilt on every resume, which is why the checked row
        // is restored from preferences below rather than kept from an older adapter.
        this.setContentView(R.layout.activity_purchase);

        Utils.setScreenDependentMargin(this, (RelativeLayout) this.findViewById(R.id.root));

        // The three arrays are parallel: index i in each describes the product shown at list
        // position i, and later code indexes productIds by list position, so all three need the
        // same length.
        this.productTitles = this.getProductTitles();
        this.productDescs = this.getProductDescriptionPaths();
        this.productIds = this.getProductIds();

        // Static field, shared by every instance of every subclass.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.purchaseButton = (Button) this.findViewById(R.id.button_purchase);

        this.listView = (ListView) this.findViewById(R.id.listView_purchase);
        this.listAdapter =
                new ExtendedCheckedArrayAdapter(this, R.layout.listitem_purchase,
                        R.id.checkedtextview_purchase, Arrays.asList(this.productTitles),
                        Arrays.asList(this.productDescs), AbstractPurchaseActivity.NOTHING_CHECKED,
                        null);
        this.listView.setAdapter(this.listAdapter);
        // A tap toggles single selection in the adapter and then recomputes whether the purchase
        // button can be used for the new choice.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapter, final View view, final int position,
                    final long id) {
                AbstractPurchaseActivity.this.listAdapter.toggle(position);
                AbstractPurchaseActivity.this.setPurchaseButtonState();
            }

        });
        // Long-press opens a dialog whose id is the row position; the dialog callbacks treat any
        // id of 0 or more as a product index, apart from the negative error dialog id.
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> adapter, final View view,
                    final int position, final long id) {
                AbstractPurchaseActivity.this.showDialog(position);
                return true;
            }

        });
        // Set checked position
        final int checked =
                AbstractPurchaseActivity.prefs.getInt(
                        AbstractPurchaseActivity.PREFS_KEY_CURRENT_PRODUCT,
                        AbstractPurchaseActivity.NOTHING_CHECKED);
        // The value was written by onPause; NOTHING_CHECKED means nothing was selected. Toggling
        // an unchecked row clears all other rows and checks this one.
        if (checked != AbstractPurchaseActivity.NOTHING_CHECKED) {
            this.listAdapter.toggle(checked);
        }

        // Appends the purchase state and time to purchased titles before the button state is
        // computed.
        this.refreshListView();
        this.setPurchaseButtonState();

        // Same lock as onServiceConnected, so the pending id is requested once and then cleared,
        // whichever path reaches it first.
        synchronized (AbstractPurchaseActivity.class) {
            if (this.productIdToPurchase != null && this.isPurchaseServiceConnected) {
                this.purchase(this.productIdToPurchase);
                this.productIdToPurchase = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.activity_purchase, menu);

        // Index 1 of the inflated menu is treated as the error entry. It stays disabled until
        // onError enables it.
        this.errorMessageItem = menu.getItem(1);
        this.errorMessageItem.setEnabled(false);

        return true;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialogs are created once per id and filled in onPrepareDialog before each showing. For a
        // product id only the frame is built here: title, icon and two buttons. The negative
        // button (BUTTON2) is later relabelled and rewired per product.
        if (id >= 0) {
            final PurchaseHelper.Purchase purchase =
                    PurchaseHelper.getInstance(this).getPurchase(this.getProductIds()[id]);
            if (purchase == null) {
                builder.setTitle(this.getProductTitles()[id]);
            } else {
                builder.setTitle(this.getProductTitles()[id]);
            }
            builder.setIcon(R.drawable.ic_menu_about)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }

                    }).setMessage("").setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }

                    });
        } else if (id == AbstractPurchaseActivity.ERROR_DIALOG_ID) {
            // The custom error layout is inflated here and its list view is kept in a field,
            // because onPrepareDialog fills it with the current errors every time the dialog is
            // shown.
            final LayoutInflater inflater =
                    (LayoutInflater) this.getSystemService(AbstractPurchaseActivity.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_purchaseerrors, null);
            this.errorListView = (ListView) layout.findViewById(R.id.listview_purchaseerrors);
            final Activity activity = this;
            builder.setTitle(R.string.purchase_errors)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.sendmail, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The mail body holds the problem text, four newlines, the error
                            // header, and then each recorded error on its own line.
                            final StringBuilder builder = new StringBuilder();
                            builder.append(
                                    AbstractPurchaseActivity.this.getString(R.string.purchase_problemmailbody))
                                    .append("\n\n\n\n")
                                    .append(
                                            AbstractPurchaseActivity.this.getString(R.string.purchase_errormailbody));
                            for (final String error : PurchaseHelper.getInstance(activity)
                                    .getErrorsAsString()) {
                                builder.append(error).append("\n");
                            }

                            ((AbstractPurchaseActivity) activity).sendMail(builder
                                    .toString());
                        }
                    });
        } else {
            return super.onCreateDialog(id);
        }
        return builder.create();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {

        // The same product dialog shows three cases. Not purchased offers "purchase now", and its
        // wording and button state follow whether the purchase button is currently enabled. A
        // purchased product, or one in any other recorded state, shows its date and time and
        // offers a mail instead.
        if (id >= 0) {
            final PurchaseHelper.Purchase purchase =
                    PurchaseHelper.getInstance(this).getPurchase(this.getProductIds()[id]);
            String message;
            if (purchase == null) {
                if (this.purchaseButton.isEnabled()) {
                    message =
                            String.format(this.getString(R.string.purchase_details_notyetpurchased),
                                    this.getProductTitles()[id]);
                } else {
                    message =
                            String.format(
                                    this.getString(R.string.purchase_details_notyetpurchasederror),
                                    this.getProductTitles()[id]);
                }
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON2).setText(
                        R.string.purchasenow);

                final Activity activity = this;
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                        ((AbstractPurchaseActivity) activity).purchase(AbstractPurchaseActivity.this.getProductIds()[id]);
                    }
                });
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON2).setEnabled(
                        this.purchaseButton.isEnabled());
            } else {
                final DateFormat dateFormat =
                        DateFormat.getDateInstance(DateFormat.SHORT);
                final DateFormat timeFormat =
                        DateFormat.getTimeInstance(DateFormat.SHORT);

                // Any state other than PURCHASED, including REFUNDED, uses the canceled wording,
                // with the same title, date, time and hint arguments.
                if (purchase.getPurchaseState() == PurchaseConstants.PurchaseState.PURCHASED) {
                    message =
                            String.format(this.getString(R.string.purchase_details_successful),
                                    this.getProductTitles()[id],
                                    dateFormat.format(new Date(purchase.getPurchaseTime())),
                                    timeFormat.format(new Date(purchase.getPurchaseTime())),
                                    this.getString(R.string.purchase_sendhint));
                } else {
                    message =
                            String.format(this.getString(R.string.purchase_details_canceled),
                                    this.getProductTitles()[id],
                                    dateFormat.format(new Date(purchase.getPurchaseTime())),
                                    timeFormat.format(new Date(purchase.getPurchaseTime())),
                                    this.getString(R.string.purchase_sendhint));
                }

                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON2).setText(R.string.sendmail);

                final Activity activity = this;
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                        ((AbstractPurchaseActivity) activity).sendMail(AbstractPurchaseActivity.this
                                .getString(R.string.purchase_problemmailbody));
                    }
                });
            }

            ((AlertDialog) dialog).setMessage(message);
        } else if (id == AbstractPurchaseActivity.ERROR_DIALOG_ID) {
            final List<String> errors =
                    PurchaseHelper.getInstance(this).getErrorsAsString();
            // An empty error list gets one placeholder line, so the dialog never opens on a blank
            // list.
            if (errors.isEmpty()) {
                errors.add(this.getString(R.string.purchase_noerrors));
            }
            this.errorListView.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.listitem_purchaseerror, R.id.textview_purchaseerror, errors));
            this.errorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int pos,
                        final long id) {
                    errors.get(pos);
                    // Tapping an entry shows the error dialog id again, which runs onPrepareDialog
                    // and rebuilds the list.
                    AbstractPurchaseActivity.this.showDialog(AbstractPurchaseActivity.ERROR_DIALOG_ID);
                }
            });
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final boolean handled;
        // Both the start menu entry and the action bar home button lead to the start activity.
        if (item.getItemId() == R.id.menu_activity_start
                || item.getItemId() == android.R.id.home) {
            this.startStartActivity();
            handled = true;
        } else if (item.getItemId() == R.id.menu_activity_purchaseerrors) {
            this.showDialog(AbstractPurchaseActivity.ERROR_DIALOG_ID);
            handled = true;
        } else if (item.getItemId() == R.id.menu_activity_preferences) {
            this.startPreferencesActivity();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        this.unregisterReceiver(this.inAppPurchaseBroadcastReceiver);

        // Save the selected position
        final SharedPreferences.Editor editor = AbstractPurchaseActivity.prefs.edit();
        // Stores NOTHING_CHECKED when no row is checked, so the next onResume restores an empty
        // selection. commit writes synchronously before onPause returns.
        editor.putInt(AbstractPurchaseActivity.PREFS_KEY_CURRENT_PRODUCT,
                this.getCheckedPosition());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is released only here, so it survives pause and resume cycles.
        this.unbindPurchaseService();
    }

    @Override
    public void onMarketServiceConnected() {
        // Called from onResume when the connection already exists, to refresh the button for the
        // newly built views.
        this.setPurchaseButtonState();
    }

    /**
     * Shows an error dialog and handles global state variables.
     */
    @Override
    public void onMarketServiceDisconnected() {
        this.showDialog(-3);
        // Clearing the flag keeps the purchase button disabled on its next update.
        this.isPurchaseServiceConnected = false;
    }

    /**
     * Launches the marketplace activity.
     * 
     * @param intent the PendingIntent
     */
    @Override
    public void startMarketActivity(final PendingIntent intent) {
        try {
            // Starts the purchase screen from the pending intent, with an empty fill-in intent and
            // no flag changes.
            this.startIntentSender(intent.getIntentSender(), new Intent(), 0, 0, 0);
        } catch (final IntentSender.SendIntentException e) {
            this.showDialog(-4);
        }
    }

    /**
     * Interface callback for when purchased state changes.
     */
    @Override
    public void onPurchasedStateChanged() {
        // Callback updates take effect only once this boolean preference has been set to true; the
        // broadcast receiver below refreshes with no such check.
        if (AbstractPurchaseActivity.prefs.getBoolean("de.nornenex.prefs.pruchaserestored",
                false)) {
            this.refreshListView();
            this.setPurchaseButtonState();
        }
    }

    /**
     * Interface callback for when an error occurred.
     */
    @Override
    public void onError() {
        // The callback can arrive before onCreateOptionsMenu has set the menu item, hence the null
        // check.
        if (this.errorMessageItem != null) {
            this.errorMessageItem.setEnabled(true);
        }
    }

    /**
     * The purchase button has been clicked.
     * 
     * @param view the view
     */
    public void onPurchaseClicked(final View view) {
        // Relies on the button being enabled only while a row is checked (see
        // setPurchaseButtonState), so the position is not NOTHING_CHECKED here.
        this.purchase(this.productIds[this.getCheckedPosition()]);
    }

    /**
     * Initiates a purchase request.
     * 
     * @param productId
     *            The product id of the item to purchase.
     */
    public void purchase(final String productId) {
        // Disabling first blocks a second tap while the request is open. The next
        // setPurchaseButtonState call, after a refresh or reconnect, re-enables it if the product
        // is still not purchased. purchaseService must already be connected here.
        this.purchaseButton.setEnabled(false);
        this.purchaseService.requestPurchase(productId);
    }

    /**
     * The error dialog button has been clicked.
     * 
     * @param view the view
     */
    public void showErrorDialog(final View view) {
        this.showDialog(AbstractPurchaseActivity.ERROR_DIALOG_ID);
    }

    /**
     * The broadcast receiver for listening to notifications of purchased items. Refreshes the
     * product list and the purchase button state.
     */
    private final BroadcastReceiver inAppPurchaseBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Runs for each INAPP_PURCHASE_CHANGED broadcast while the activity is resumed.
            AbstractPurchaseActivity.this.refreshListView();
            AbstractPurchaseActivity.this.setPurchaseButtonState();
        }
    };

    private final ServiceConnection purchaseServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {
            // A null binder means no service object; in that case nothing is stored and the
            // connected flag stays false.
            if (binder != null) {
                synchronized (AbstractPurchaseActivity.class) {
                    // The service registers this activity as its callback target. The flag is set
                    // before setPurchaseButtonState, because that method reads it.
                    AbstractPurchaseActivity.this.purchaseService = ((PurchaseService.PurchaseBinder) binder).getService();
                    AbstractPurchaseActivity.this.purchaseService.setCallback(AbstractPurchaseActivity.this);
                    AbstractPurchaseActivity.this.isPurchaseServiceConnected = true;
                    AbstractPurchaseActivity.this.setPurchaseButtonState();
                    // Consumes an id that was still pending when onResume ran before the
                    // connection existed.
                    if (AbstractPurchaseActivity.this.productIdToPurchase != null) {
                        AbstractPurchaseActivity.this.purchase(AbstractPurchaseActivity.this.productIdToPurchase);
                        AbstractPurchaseActivity.this.productIdToPurchase = null;
                    }
                }
            } else {
                AbstractPurchaseActivity.this.showDialog(-3);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // The callback is cleared before the reference is dropped, and the button is disabled
            // through the cleared flag.
            AbstractPurchaseActivity.this.purchaseService.setCallback(null);
            AbstractPurchaseActivity.this.purchaseService = null;
            AbstractPurchaseActivity.this.isPurchaseServiceConnected = false;
            AbstractPurchaseActivity.this.setPurchaseButtonState();
        }
    };

    /**
     * Returns the product titles.
     * 
     * @return product titles
     */
    protected abstract String[] getProductTitles();

    /**
     * Returns the customized product description paths.
     * 
     * @return product description paths
     */
    protected abstract String[] getProductDescriptionPaths();

    /**
     * Returns the customized product ids.
     * 
     * @return product ids
     */
    protected abstract String[] getProductIds();

    /**
     * Starts the preferences activity.
     */
    protected abstract void startPreferencesActivity();

    protected abstract void startSplashActivity();

    protected abstract void startStartActivity();

    /**
     * Refreshes the purchase state list view.
     */
    private void refreshListView() {

        // Works on a copy so the base titles never change; without it each refresh would add
        // another state line. Example: a purchased "Pack A" becomes "Pack A", a newline, the
        // purchased label, ": ", then the short date, " - " and the short time, in the device
        // locale. Unpurchased titles stay as they are.
        final String[] clonedPorductTitles = this.productTitles.clone();
        final Map<String, PurchaseHelper.Purchase> purchases = PurchaseHelper.getInstance(this).getPurchases();
        for (int i = 0; i < clonedPorductTitles.length; i++) {
            // Check if product is purchased
            if (purchases.containsKey(this.productIds[i])) {
                final PurchaseHelper.Purchase purchase = purchases.get(this.productIds[i]);
                if (purchase.getPurchaseState() != PurchaseConstants.PurchaseState.PURCHASED) {
                    clonedPorductTitles[i] = clonedPorductTitles[i];
                }
                final DateFormat dateFormat =
                        DateFormat.getDateInstance(DateFormat.SHORT);
                final DateFormat timeFormat =
                        DateFormat.getTimeInstance(DateFormat.SHORT);

                clonedPorductTitles[i] += "\n"
                        + this.getUserFriendlyPurchaseState(purchase.getPurchaseState()) + ": "
                        + dateFormat.format(new Date(purchase.getPurchaseTime())) + " - "
                        + timeFormat.format(new Date(purchase.getPurchaseTime()));
            } else {

                clonedPorductTitles[i] = clonedPorductTitles[i];
            }
        }
        // Swaps the adapter texts and redraws; checked state and descriptions are kept.
        this.listAdapter.updateTexts(Arrays.asList(clonedPorductTitles));
    }

    /**
     * Called when the item to activate has changed.
     */
    private void setPurchaseButtonState() {
        // Enabled only when a row is checked, that product is not yet purchased and the service is
        // connected. Example: row 1 checked and unpurchased, but the service is disconnected, so
        // the button stays disabled.
        if (this.getCheckedPosition() == AbstractPurchaseActivity.NOTHING_CHECKED) {
            this.purchaseButton.setEnabled(false);
        } else {
            this.purchaseButton.setEnabled(!PurchaseHelper.getInstance(this).isPurchased(
                    this.productIds[this.getCheckedPosition()])
                    && this.isPurchaseServiceConnected);
        }
    }

    private int getCheckedPosition() {
        // Toggling keeps at most one row checked, so the first checked position is the selection;
        // an empty list gives NOTHING_CHECKED.
        return this.listAdapter.getCheckedPositions().size() > 0
                ? this.listAdapter.getCheckedPositions().get(0) : AbstractPurchaseActivity.NOTHING_CHECKED;
    }

    private String getUserFriendlyPurchaseState(final PurchaseConstants.PurchaseState state) {
        final String userFriendlyState;
        // Maps each known state to its label string; any other value gets the "n/a" label.
        switch (state) {
        case PURCHASED:
            userFriendlyState = this.getString(R.string.purchased);
            break;
        case CANCELED:
            userFriendlyState = this.getString(R.string.canceled);
            break;
        case REFUNDED:
            userFriendlyState = this.getString(R.string.refunded);
            break;
        default:
            userFriendlyState = this.getString(R.string.na);
            break;
        }

        return userFriendlyState;
    }

    private void sendMail(final String body) {
        // Plain-text send intent addressed to the configured mail address, shown through a chooser
        // so the user picks the mail app.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { this.getString(R.string.developermailaddress) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                this.getString(R.string.purchase_mail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        this.startActivity(Intent.createChooser(emailIntent,
                this.getString(R.string.purchase_mail_title)));
    }

    private void bindPurchaseService() {
        // bindService returns false when the service cannot be bound; this flag decides whether
        // unbindService is called later.
        this.isPurchaseServiceBound =
                this.bindService(new Intent(this, PurchaseService.class),
                        this.purchaseServiceConnection, Context.BIND_AUTO_CREATE);

        if (!this.isPurchaseServiceBound) {
            this.showDialog(-3);
        }
    }

    private void unbindPurchaseService() {
        // unbindService throws for a connection that is not bound, so the flag guards against
        // unbinding twice or unbinding after a failed bind.
        if (this.isPurchaseServiceBound) {
            this.unbindService(this.purchaseServiceConnection);
            this.isPurchaseServiceBound = false;
        }
    }

    /**
     * Adds a description line under each title and shows products that are already purchased as
     * checked but not selectable.
     */
    private class ExtendedCheckedArrayAdapter extends CheckedArrayAdapter {

        private Context context;

        private List<String> descriptions;

        public ExtendedCheckedArrayAdapter(final Context context, final int resource,
                final int textViewResourceId, final List<String> texts, final List<String> descriptions,
                final int imageViewResourceId, final List<Integer> iconIds) {
            super(context, resource, textViewResourceId, texts, imageViewResourceId, iconIds);
            this.context = context;
            this.descriptions = descriptions;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // Create a new view into the list.
            View returnView = convertView;

            final LayoutInflater inflater =
                    (LayoutInflater) this.context
                            .getSystemService(AbstractPurchaseActivity.LAYOUT_INFLATER_SERVICE);
            // Inflates a row only when no recycled view is given; the base adapter then fills the
            // title and check mark into that view.
            if (returnView == null) {
                returnView =
                        inflater.inflate(R.layout.listitem_purchase, parent, false);
            }

            returnView = super.getView(position, returnView, parent);

            // Purchased products are shown checked and disabled
            if (PurchaseHelper.getInstance(this.context).isPurchased(
                    AbstractPurchaseActivity.this.productIds[position])) {

                // A purchased row is drawn checked and disabled, but its flag in the checked list
                // is forced to false. So it never counts as the selection: if the saved row turns
                // out to be purchased, getCheckedPosition returns NOTHING_CHECKED once the row is
                // drawn.
                final CheckedTextView checkedTextView =
                        (CheckedTextView) returnView.findViewById(this.textViewResourceId);
                checkedTextView.setChecked(true);
                checkedTextView.setEnabled(false);
                this.checked.remove(position);
                this.checked.add(position, false);
            }

            final TextView descTextView = (TextView) returnView.findViewById(R.id.textview_purchase_desc);
            // The description at the same position as the title; the list must be at least as long
            // as the titles.
            descTextView.setText(this.descriptions.get(position));

            return returnView;
        }

        @Override
        public void toggle(final int position) {
            // Checking a row first clears all rows; unchecking leaves the rest as they are.
            // Example: flags [F,T,F], toggle(0) gives [T,F,F]; toggle(0) again gives [F,F,F].
            final Boolean tmpChecked = this.checked.get(position);
            if (!tmpChecked) {
                this.setAllChecked(false);
            }

            this.checked.remove(position);
            this.checked.add(position, !tmpChecked ? true : false);
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the shown texts and redraws. Synchronized on the adapter so two calls do not
         * interleave.
         */
        public synchronized void updateTexts(final List<String> newTexts) {
            this.texts = newTexts;
            this.notifyDataSetChanged();
        }
    }

}
