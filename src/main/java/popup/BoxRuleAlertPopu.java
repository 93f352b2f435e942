package popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.sy233.R;

import dialogs.BaseDialogFragment;

/**
 * The mystery box rules, shown on the first visit to the box page; "我知道了" closes it.
 */
public class BoxRuleAlertPopu extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popu_box_rule, container, false);
        view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setView(view);
        return view;
    }
}
