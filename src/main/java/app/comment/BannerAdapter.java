/*
 * Builds the pages of a looping banner for a RollPagerView and opens a detail screen when a page
 * is tapped. Each page is a LinearLayout holding one fixed-size ImageView, which is sized from
 * values computed once in the constructor and loaded from the banner's imagePath. A click reads
 * the page index from the layout's tag and branches on showType. Types 1 and 4 open
 * SpecialDetailActivity with a URL built from referId and the cached UserInfo. Types 2 and 3 first
 * write an object into PublicCache and then start their detail activity; other types do nothing.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.BannerModel;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DeepLinkRouter;
import com.drararia.sy233.utils.ImageLoader;
import com.jude.rollviewpager.RollPagerView;

import app.util.DensityUtils;

import java.util.List;

public class BannerAdapter extends com.jude.rollviewpager.adapter.LoopPagerAdapter {

    private Context context;
    private List<BannerModel> banners;
    /**
     * Screen width minus 15dp on each side, which matches the left and right margins set on the
     * ImageView in getView.
     */
    private final int bannerWidth;
    private final int bannerHeight;

    //类型：1 专题 2 游戏（跳转游戏详情页） 3 资讯（跳转资讯详情） 4 专题类型游戏；1 和 4 都用 webview 打开，其他类型不跳转。

    public static final int TYPE_SPECIAL = 1;//专题
    public static final int TYPE_GAME = 2;//游戏
    public static final int TYPE_INFORMATION = 3;//资讯
    public static final int TYPE_SPECIAL_LINK = 4;//专题类型游戏
    /**
     * 构造循环适配器
     *
     * @param viewPager
     */
    public BannerAdapter(Context context, RollPagerView viewPager, List<BannerModel> banners) {
        // The pager is handed to LoopPagerAdapter, which drives the looping through getView and
        // getRealCount.
        super(viewPager);

        this.context = context;
        this.banners = banners;
        bannerWidth = DensityUtils.getScreenWidth( context ) - DensityUtils.dp2px(this.context,15)*2;
        // Height is kept at a 4:9 ratio of the width. For example, on a 1080px screen at density
        // 3, 15dp is 45px, so the width is 990 and the height is 440.
        bannerHeight = (int) (bannerWidth * 4F / 9F);
    }

    @Override
    public View getView(ViewGroup container, final int position) {//画内容的item
        // The position is used directly as an index into banners, so it must lie in
        // 0..getRealCount()-1.
        BannerModel banner = banners.get( position );
        LinearLayout layout = new LinearLayout( context );
        layout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT ));
        ImageView imageView = new ImageView( container.getContext() );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( bannerWidth,bannerHeight  );
        params.leftMargin = DensityUtils.dp2px(context, 15);
        params.rightMargin =  DensityUtils.dp2px(context, 15);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        layout.addView( imageView );
        ImageLoader.getDefaultRequest( context )
                .load( banner.imagePath )
                .into( imageView );
        // The index is stored on the view so the shared listener can find which banner was tapped.
        layout.setTag(  position );
        layout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Nothing happens unless ClickUtils.canClick() allows the click.
                 if( ClickUtils.canClick() ){
                     int position =(Integer)view.getTag();
                     BannerModel bannerModel = banners.get(position);
                     UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                     // A showType other than the four constants matches no case, so the tap is
                     // ignored.
                     switch (bannerModel.showType) {
                         case TYPE_SPECIAL_LINK://专题
                         case TYPE_SPECIAL://
                             Intent intent = new Intent(context, SpecialDetailActivity.class);
                             // The URL comes from DeepLinkRouter.appendUserId, which is given
                             // referId and whatever UserInfo is currently cached, possibly none.
                             intent.putExtra("url", DeepLinkRouter.appendUserId( bannerModel.referId,userInfo));
                             intent.putExtra("title", "");
                             context.startActivity(intent);
                             break;
                         case TYPE_GAME://游戏
                             //放到缓存里面去
                             PublicCache.getInstance().put("DetailGameInfo", bannerModel.gameMap);
                             context.startActivity(new Intent(context, GameDetailActivityNew.class));
                             break;
                         case TYPE_INFORMATION://资讯

                             // Only informId is filled in, so the information detail screen gets
                             // just the id through the cache entry written below.
                             InformationModel informationModel = new InformationModel();
                             informationModel.informId = bannerModel.referId;
                             PublicCache.getInstance().put("InformationDetail", informationModel);
                             Intent intent2 = new Intent(context, InformationDetailActivity.class);
                             context.startActivity(intent2);
                             break;
                     }
                 }
             }
         });
        return layout;
    }

    @Override
    public int getRealCount() {
        // A null list yields zero pages instead of throwing.
        return this.banners == null ? 0 : this.banners.size();
    }
}
