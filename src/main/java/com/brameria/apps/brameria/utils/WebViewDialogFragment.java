/*
 * Shows the page at the "url" argument inside an alert dialog titled with the "title" argument,
 * with one close button. Both strings live in the fragment arguments, so they survive recreation
 * through the empty constructor.
 */
package com.brameria.apps.brameria.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameria.apps.brameria.R;

/**
 * Dialog with a title and a WebView showing url.
 */
public class WebViewDialogFragment extends DialogFragment {

    public WebViewDialogFragment() {
    }

    public WebViewDialogFragment(Context context, String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // The page starts loading before the dialog is built.
        webView.loadUrl(getArguments().getString("url"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(webView)
                .setPositiveButton(R.string.utils_close, null)
                .create();
    }
}
