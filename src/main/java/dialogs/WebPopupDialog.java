package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararia.sy233.R;

/**
 * Shows a web page (rules and notices such as the comment rules or the trade notice) in a
 * floating dialog with a close button.
 */
public class WebPopupDialog extends BaseDialogFragment {

    private static final String KEY_URL = "url";

    private WebView webView;

    public static WebPopupDialog newInstance(Context context, String url) {
        WebPopupDialog dialog = new WebPopupDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    public String getUrl() {
        return getArguments() == null ? null : getArguments().getString(KEY_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_web_popup, container, false);
        webView = (WebView) view.findViewById(R.id.wv_popup);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        view.findViewById(R.id.tv_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String url = getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
        setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
