package cn.sy233.sdk.view;

import android.content.Context;

/**
 * The QQ authorisation dialog's body: a web view (id 6001) for the authorisation page.
 */
public class WebAuthView extends InformationLayout {

    public WebAuthView(Context context) {
        super(context, "");
    }
}
