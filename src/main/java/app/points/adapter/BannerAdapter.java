/*
 * Shows a looping banner of remote images, one page per URL in the list passed to the constructor.
 * getView builds each page on demand: a full-width container holding an ImageView stretched to
 * fill it, and the image URL is loaded into that view through a colour-placeholder request.
 * getRealCount reports the number of URLs, and a null list counts as zero pages.
 */
package app.points.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;

import java.util.List;

public class BannerAdapter extends com.jude.rollviewpager.adapter.LoopPagerAdapter {

    private List<String> imageUrls;
    private Context context;


    public BannerAdapter(Context context, RollPagerView viewPager, List<String> data) {
        super(viewPager);
        this.context = context;
        this.imageUrls = data;
    }


    @Override
    public View getView(ViewGroup container, int position) {
        // Position indexes imageUrls directly, so it must be below the size reported by
        // getRealCount.
        final String imageUrl = imageUrls.get(position);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        linearLayout.addView(imageView);
        // A new placeholder request is built for every page created, not shared between pages.
        app.imageload.RequestBuilder<Drawable> request = ImageLoader.getColorPlaceholderRequest(context);
        request.load(imageUrl).into(imageView);
        // These params replace the default ones given by addView, so the image fills the
        // container's full width and height.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.checkClick()) {

                }
            }
        });
        return linearLayout;
    }

    @Override
    public int getRealCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

}
