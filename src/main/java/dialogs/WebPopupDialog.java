package dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.seller.GoodsInformationActivity;

/**
 * Shows a web page (rules and notices such as the comment rules or the trade notice) in a
 * floating dialog with a close button. The trade notices, shown under the tags their callers give,
 * also have an agree button that goes on: the buy notice places the order ("startPlaceOrder" of
 * GoodsDetailActivity), the sale notice opens the form of a new goods.
 */
public class WebPopupDialog extends BaseDialogFragment {

    private static final String KEY_URL = "url";
    private static final String BUY_NOTICE = "TransactionBuyPopup";
    private static final String SALE_NOTICE = "TransactionSalePopup";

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
        View agree = view.findViewById(R.id.tv_popup_agree);
        agree.setVisibility(BUY_NOTICE.equals(getTag()) || SALE_NOTICE.equals(getTag()) ? View.VISIBLE : View.GONE);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BUY_NOTICE.equals(getTag())) {
                    // the goods page that showed the notice: another one open below it has its own goods
                    CallbackManager.getInstance().invoke("startPlaceOrder", getActivity(), true);
                } else {
                    startActivity(new Intent(getActivity(), GoodsInformationActivity.class)
                            .putExtra("action", "0").putExtra("goodsId", ""));
                }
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
