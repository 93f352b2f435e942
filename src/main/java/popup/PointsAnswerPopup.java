/*
 * Shows the result of a daily answer attempt. type chooses between two sets of texts for the title
 * and messages, and isSuccess shows either the success block with the points or the error text.
 * The close view only dismisses. The tomorrow view also sets RESULT_OK on the host activity and
 * finishes it.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.sy233.R;

public class PointsAnswerPopup extends PopupWindowBase implements View.OnClickListener
{

    private TextView titleView;
    private TextView successText;
    private TextView pointsValue;
    private TextView errorText;
    private TextView tomorrowButton;
    private LinearLayout answerSuccessLayout;
    private LinearLayout pointsLayout;
    private ImageView cancelButton;

    public PointsAnswerPopup(Activity activity, int type, boolean isSuccess, int points)
    {
        super(activity);
        setAnimStyle(0);
        setContentView(R.layout.popu_points_answer);

        titleView = (TextView) findView(jiguang.chat.R.id.tv_title);
        cancelButton = (ImageView) findView(R.id.iv_cancel);


        answerSuccessLayout = (LinearLayout) findView(R.id.ll_answer_success);
        successText = (TextView) findView(R.id.tv_success);
        pointsLayout = (LinearLayout) findView(R.id.ll_points);
        pointsValue = (TextView) findView(R.id.tv_points_value);
        errorText = (TextView) findView(R.id.tv_answer_error);
        tomorrowButton = (TextView) findView(R.id.tv_tomorrow);

        // Only type 0 gets the first set of texts; every other value gets the second.
        titleView.setText(type == 0 ? "每日问答" : "每日密令");
        answerSuccessLayout.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        pointsLayout.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        errorText.setVisibility(isSuccess ? View.GONE : View.VISIBLE);

        successText.setText(type == 0 ? "恭喜你，回答正确" : "恭喜你，密令正确");
        errorText.setText(type == 0 ? "很遗憾，回答错误" : "很遗憾，密令错误");
        // The points text is set even on failure, when its block is hidden.
        pointsValue.setText(points + "");


        cancelButton.setOnClickListener(this);
        tomorrowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.tv_tomorrow:
                dismiss();
                // The result is set before finish, so the activity that started this one receives
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
        }
    }
}
