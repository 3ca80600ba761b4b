/*
 * Help screen base that, on every resume, sets the help layout, loads the address held in the
 * help_path string resource into its WebView, applies screen-dependent margins to the root layout,
 * and closes when OK is clicked.
 */
package de.nornenex.companion.commons.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;

/**
 * Abstract help screen activity.
 */
public abstract class AbstractHelpActivity extends AbstractActivity
{
    @Override
    protected void onResume()
    {
        setContentView(R.layout.activity_help);

        WebView webView = (WebView) findViewById(R.id.webview_help);

        // set content from seperate html
        webView.loadUrl(getString(R.string.help_path));

        Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

        super.onResume();
    }

    public void onOkClicked(View view)
    {
        finish();
    }
}
