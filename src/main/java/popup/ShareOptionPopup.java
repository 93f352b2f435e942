/*
 * Shows a two-option card whose rows, when tapped, dismiss the popup and then report the choice to
 * the listener by index. setTopMargin shifts both the mask and the card by the same offset.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drararia.sy233.R;

/**
 * 分享与删除面板
 */
public class ShareOptionPopup extends PopupWindowBase implements View.OnClickListener {
    /**
     * Called without a null check in onClick, so it must not be null.
     */
    private OptionListener optionListener;
    private View background;
    private ViewGroup cardView;


    public ShareOptionPopup(Activity activity, OptionListener optionListener) {
        super(activity);

        setContentView(R.layout.popu_share_option);
        setAnimStyle(0);
        this.optionListener = optionListener;

        background = findView(R.id.bg);
        cardView = (ViewGroup) findView(R.id.cardview);


        findView(R.id.rl_share).setOnClickListener(this);
        findView(R.id.rl_delete).setOnClickListener(this);
    }

    /**
     * The same top margin goes to the background mask and the card, so both start at the same
     * offset.
     */
    public void setTopMargin(int margin) {
        FrameLayout.LayoutParams mask_params = (FrameLayout.LayoutParams) background.getLayoutParams();
        FrameLayout.LayoutParams contentparams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        mask_params.topMargin = margin;
        contentparams.topMargin = margin;
    }

    @Override
    public void onClick(View v) {
        // Dismisses on every tap, but only the two rows are given this listener.
        dismiss();

        int id = v.getId();
        switch (id) {
            case R.id.rl_share:
                optionListener.onOptionSelected(0);
                break;
            case R.id.rl_delete:
                optionListener.onOptionSelected(1);
                break;
        }
    }


    public interface OptionListener {
        /**
         * @param index 0：分享  1：删除
         */
        public void onOptionSelected(int index);
    }
}
