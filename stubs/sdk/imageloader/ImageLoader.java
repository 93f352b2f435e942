// Stand-in for ImageSelector's ImageLoader (com.yuyh.library.imgsel.common.ImageLoader, not served by
// any registry), under the name the app imports: how the picker draws a picture file into a view.
package imageloader;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}
