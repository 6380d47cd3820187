/*
 * Builds the about screen: it titles the action bar from the screen table, renders the HTML text
 * from resources, and adds one clickable row per link, pairing titles and URLs by index. The
 * text's movement method shows a toast when a link can't open. openLink hands a URL to
 * ExternalLinkOpener and turns ActivityNotFoundException into a toast that names the URL. The
 * start, stop and create callbacks report to LifecycleTracker and AnalyticsHelper.
 */
package com.mivorio.dev137114.app134164;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The about screen: the app's text, whose links open outside, and a row for each of its links
 * (R.array.About15608_link_titles and _urls).
 */
public class About15608 extends SherlockActivity {
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about15608);
        AnalyticsHelper.initialize(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
        ActionBarHelper.applyTheme(this, ab, ActionBarHelper.getActivityIndex(this));
        TextView text = (TextView) findViewById(R.id.aboutText);
        text.setText(Html.fromHtml(getString(R.string.About15608_text)));
        ToastLinkMovementMethod.getInstance();
        // The movement method installed on the text is the one setToastFormat returns, set up with
        // the unable_to_open_file message.
        text.setMovementMethod(ToastLinkMovementMethod.setToastFormat(getString(R.string.unable_to_open_file)));
        ViewGroup links = (ViewGroup) findViewById(R.id.aboutLinks);
        String[] titles = getResources().getStringArray(R.array.About15608_link_titles);
        String[] urls = getResources().getStringArray(R.array.About15608_link_urls);
        // The loop runs over titles and reads urls[i] at the same index, so the urls array needs
        // at least as many entries as titles, or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < titles.length; i++) {
            // The row is inflated with links as parent only for its layout params and is not
            // attached (false), so the addView below adds each row exactly once.
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, links, false);
            row.setText(titles[i]);
            row.setOnClickListener(new AboutLinkListener(this, urls[i]));
            links.addView(row);
        }
        LifecycleTracker.register(this);
    }

    void openLink(String url) {
        try {
            ExternalLinkOpener.openLink(this, url);
        } catch (ActivityNotFoundException e) {
            // The URL fills the string's format argument, and the ToastRunnable runs at once on
            // the calling thread.
            new ToastRunnable(getString(R.string.unable_to_open_file, url), this).run();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to ActionBarHelper first; any other item falls through to the base class.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        AnalyticsHelper.trackActivityView(this, "About");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }
}
