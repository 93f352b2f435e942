/*
 * Dialog whose back-key handling can be vetoed by an optional BackPressInterceptor.
 */
package cn.sy233.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterceptDialog extends Dialog {

    private BackPressInterceptor interceptor;

    public InterceptDialog(Context context) {
        super(context);
    }

    public InterceptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected InterceptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface BackPressInterceptor {
        boolean shouldIntercept();
    }

    public void setInterceptor(BackPressInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * The press is swallowed only when an interceptor is set and shouldIntercept() returns true;
     * with no interceptor, or when it returns false, the default dismissal runs.
     */
    @Override
    public void onBackPressed() {
        if (null != interceptor) {
            if (interceptor.shouldIntercept()) {
                // 返回键已被拦截
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
