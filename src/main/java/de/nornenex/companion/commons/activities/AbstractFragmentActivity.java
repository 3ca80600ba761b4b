/*
 * A FragmentActivity base that hands dialog creation, options-menu setup, ad-aware content views
 * and background setup to one ActivityUtils helper. For dialogs the helper is asked first, and the
 * framework default is used only when the helper returns null. The single-argument setContentView
 * sets the layout itself and then asks the helper to set the background.
 */
package de.nornenex.companion.commons.activities;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

/**
 * Abstract Activity class, that provides useful methods.
 */
abstract public class AbstractFragmentActivity extends FragmentActivity
{
    /**
     * Created in the constructor with this activity, so it exists before any lifecycle callback
     * uses it.
     */
    private ActivityUtils activityUtils;

    public AbstractFragmentActivity()
    {
        super();

        activityUtils = new ActivityUtils(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = activityUtils.onCreateDialog(id);

        if (dialog == null)
        {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        activityUtils.onCreateOptionsMenu(menu);

        return true;
    }

    protected void setContentViewWithAd(int contentAdv, int content)
    {
        activityUtils.setContentViewWithAd(contentAdv, content);
    }

    protected void setContentViewWithAd(int contentAdv, int content, int contentAdvLefties, int contentLefties)
    {
        activityUtils.setContentViewWithAd(contentAdv, content, contentAdvLefties, contentLefties);
    }

    protected void setContentView(int content, int contentLefties)
    {
        activityUtils.setContentView(content, contentLefties);
    }

    @Override
    public void setContentView(int content)
    {
        super.setContentView(content);
        activityUtils.setBackground();
    }
}
