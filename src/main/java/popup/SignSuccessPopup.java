/*
 * Shows a sign-in reward popup whose text includes pointValue; the close view dismisses it.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

public class SignSuccessPopup extends PopupWindowBase {


    public SignSuccessPopup(Activity activity, int pointValue) {
        super(activity);

        setContentView(R.layout.popu_sign_success);
        setAnimStyle(R.style.dialog_anim_style);

        ((TextView) findView(R.id.tv_points_value)).setText("恭喜你获得" + pointValue + "积分");

        findView(jiguang.chat.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
