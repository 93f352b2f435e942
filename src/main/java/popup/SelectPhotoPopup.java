/*
 * Offers a choice between the photo album and the camera. Each of the three views dismisses the
 * popup and then reports one of the SOURCE_ constants to the listener, so a cancel is reported
 * too.
 */
package popup;

import android.app.Activity;
import android.view.View;

import com.drararia.sy233.R;

/**
 * 选择照片来源
 */
public class SelectPhotoPopup extends PopupWindowBase implements View.OnClickListener
{
    /**
     * Codes passed to onSourceSelected; SOURCE_CANCEL is sent when the cancel view is tapped.
     */
    public static final int SOURCE_CANCEL = 0;
    public static final int SOURCE_PHOTO = 1;
    public static final int SOURCE_CAMERA = 2;

    /**
     * Called without a null check, so the constructor must receive a listener.
     */
    private PhotoSourceListener listener;


    public SelectPhotoPopup(Activity activity, PhotoSourceListener listener)
    {
        super(activity);

        setContentView(R.layout.popu_select_photo);

        this.listener = listener;
        setAnimStyle(R.style.dialog_anim_style);

        findView(jiguang.chat.R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_camera).setOnClickListener(this);
        findView(R.id.tv_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();

        switch (viewId)
        {
            case R.id.tv_photo:
                dismiss();
                listener.onSourceSelected(this, SOURCE_PHOTO);
                break;

            case R.id.tv_camera:
                dismiss();
                listener.onSourceSelected(this, SOURCE_CAMERA);
                break;

            case jiguang.chat.R.id.tv_cancel:
                dismiss();
                listener.onSourceSelected(this, SOURCE_CANCEL);
                break;

        }
    }

    public interface PhotoSourceListener
    {
        public void onSourceSelected(SelectPhotoPopup popupWindow, int source);
    }
}
