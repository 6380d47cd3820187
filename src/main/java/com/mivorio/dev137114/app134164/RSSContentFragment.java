/*
 * Builds the page for one RSS entry from its arguments. newInstance copies the caller's options
 * and adds title, link, content and date. onCreateView shows a linked title, the date, and a web
 * view holding the content HTML. showProgress and hideProgress use the spinner view that
 * onCreateView finds, so they work only once the view exists.
 */
package com.mivorio.dev137114.app134164;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One entry's page: its title, linked to the entry's page, its date and content. Links tapped in
 * the content open outside the app (LinkWebViewClient); a spinner shows while the content loads.
 */
public class RSSContentFragment extends Fragment {
    boolean pageLoading;
    private View progressView;

    static Fragment newInstance(String title, String link, String content, String date, Bundle options) {
        // The copy leaves the caller's bundle unchanged. Any title, link, content or date keys it
        // holds are overwritten.
        Bundle args = options != null ? new Bundle(options) : new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("date", date);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        // The title links to the entry's page; a link no app can open shows a toast.
        TextView titleView = (TextView) view.findViewById(R.id.entry_title);
        // The link and the title are HTML-escaped before they are wrapped in an anchor, so quotes
        // or angle brackets keep the markup well-formed. Example: a title a<b is encoded as a&lt;b
        // and shows as typed.
        titleView.setText(Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(args.getString("link")) + "\">"
                + TextUtils.htmlEncode(args.getString("title")) + "</a>"));
        titleView.setMovementMethod(ToastLinkMovementMethod.getInstance());
        // The toast format is set on ToastLinkMovementMethod itself, not on this page's view.
        ToastLinkMovementMethod.setToastFormat(getString(R.string.unable_to_open_link));
        ((TextView) view.findViewById(R.id.entry_date)).setText(args.getString("date"));
        progressView = view.findViewById(R.id.content_progress);
        ExtendedWebView webView = (ExtendedWebView) view.findViewById(R.id.content_webview);
        // This fragment is handed to the client, which is where the spinner methods below can be
        // reached from.
        webView.setWebViewClient(new LinkWebViewClient(this, (byte) 0));
        // The entry's link is the base URL, so relative links and images in the content resolve
        // against it.
        webView.loadDataWithBaseURL(args.getString("link"), args.getString("content"), "text/html", "utf-8", null);
        return view;
    }

    void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
