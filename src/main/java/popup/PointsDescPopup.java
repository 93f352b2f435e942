/*
 * Shows a fixed explanation popup whose only action, tapping tv_know, dismisses it.
 */
package popup;

import android.app.Activity;
import android.view.View;

import com.drararia.sy233.R;

public class PointsDescPopup extends PopupWindowBase
{


    public PointsDescPopup(Activity activity)
    {
        super(activity);
        setContentView(R.layout.popu_points_desc);
        setAnimStyle(0);

        findView(R.id.tv_know).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
}
