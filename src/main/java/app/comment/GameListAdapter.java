/*
 * RecyclerView adapter that shows one game row per GameInfo and reacts to status changes pushed
 * for a game id. Rows are inflated from item_gamelist_v and bound by GameListHolder, and all
 * holders share one image request builder created in the constructor. Each bound row stores its
 * GameInfo in the tags of the row and of the download button. Tapping the button passes the game
 * to GameButtonHelper.onButtonClick. Tapping anywhere else puts the game into PublicCache under
 * "DetailGameInfo" and opens the detail screen with the icon as the shared transition element.
 * notifyStatus refreshes the rows whose gameId matches the tag, or the whole list when a subclass
 * turns on batch mode.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.custom_library.view.recyclerview.DataItem;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.util.DensityUtils;
import app.util.Logger;

import android.support.v4.util.Pair;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter implements StatusListener{

    private LayoutInflater inflater;
    protected app.imageload.RequestBuilder<Drawable> imageLoader;
    private Context context;
    private List<GameInfo> games;//游戏list

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createHolder.
        bindHolder((GameListHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createHolder( parent,viewType );
    }

    public GameListAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
        inflater = LayoutInflater.from( context );
        // One request builder is shared by the adapter and every holder it creates.
        imageLoader = ImageLoader.getDefaultRequest( context );
    }


    public GameListHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the layout_ attributes of the row's root are not
        // applied.
        return new GameListHolder( inflater.inflate( R.layout.item_gamelist_v,null),imageLoader );
    }

    public void bindHolder( GameListHolder holder,int position ){
        // The DataItem argument is passed as null; bindItem does not read it.
        holder.bindItem( games.get( position ), null );
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.games == null ? 0 : this.games.size() ;
    }

    /**
     * Binds one GameInfo into the row views and handles clicks on both the row and its download
     * button.
     */
    public static class GameListHolder extends BaseRecyclerAdapter.BaseViewHolder<GameInfo> implements View.OnClickListener {

        @ViewInject(R.id.tv_sort)
        public TextView sortText;
        @ViewInject(R.id.iv_game_icon)
        public ImageView icon;//游戏icon
        @ViewInject(R.id.tv_game_name)
        public TextView nameText;//游戏名
        @ViewInject(R.id.tv_size_and_desc)
        public TextView sizeText;
        @ViewInject(R.id.tv_discount)
        public TextView discountText;
        @ViewInject(R.id.ll_progress)
        public View progressLayout;
        @ViewInject(R.id.tv_speed)
        public TextView speedText;
        @ViewInject(R.id.tv_current_so_far)
        public TextView downloadedText;
        @ViewInject(R.id.pb_progress)
        public ProgressBar progressBar;

        @ViewInject(R.id.bt_download)
        public TextView downloadButton;
        @ViewInject(R.id.cb_select)
        public CheckBox checkBox;//是否选择
        public TextView secondaryText;
        public View divider;
        public TextView tertiaryText;
        @ViewInject(R.id.ll_tags)
        public LinearLayout tagsLayout;
        public View extraView;

        @ViewInject(R.id.item_bg)
        public View itemBackground;



        /**
         * This is passed to GameButtonHelper.onButtonClick and stays null until setSourceTag is
         * called.
         */
        private String sourceTag;
        private Context context;
        protected app.imageload.RequestBuilder<Drawable> imageLoader;

        public void setSourceTag( String pageSource ){
            this.sourceTag = pageSource;
        }

        public GameListHolder(View view ,app.imageload.RequestBuilder<Drawable> imageLoader ) {
            super(view);
            // Injection must run first, because downloadButton and the other annotated fields are
            // null until it fills them.
            ViewInjector.inject( this,view );
            context = view.getContext();
            this.imageLoader = imageLoader;
            downloadButton.setOnClickListener( this );

            // The row itself uses the same listener; onClick tells the row and the button apart by
            // view id.
            view.setOnClickListener( this );
        }

        @Override
        public void bindItem(GameInfo data, DataItem dataItem) {
            // A hidden item only makes its background invisible and rebinds nothing else.
            if( data.isHide ){
                itemBackground.setVisibility( View.INVISIBLE );
            }else{
                itemBackground.setVisibility( View.VISIBLE );
                nameText.setText( data.gameName );

                // A fixed size query is appended to the icon URL before loading.
                imageLoader.load( data.gameIcon + "?imageView2/2/w/160/h/160")
                        .into( icon );

                GameButtonHelper.setDiscountText( discountText,discountText ,data,View.INVISIBLE );

                // A size of 0 leaves the text empty, so the short description is dropped as well.
                // Otherwise the text is the formatted size, three spaces, then gameDescShort.
                sizeText.setText( data.gameSize == 0 ? "" : FileUtils.formatSize( data.gameSize ) + "   " + data.gameDescShort );

                // The tags are what onClick reads to know which game was tapped.
                downloadButton.setTag( data );
                itemView.setTag( data );
                GameButtonHelper.updateStateViews( itemView.getContext(),data,downloadButton,progressBar,speedText,downloadedText );
                // When topTag is empty the old tag views are cleared, but the layout's visibility
                // is left as it was.
                if( TextUtils.isEmpty( data.topTag ) ){
                    tagsLayout.removeAllViews();
                }else {
                    tagsLayout.setVisibility(View.VISIBLE);
                    // topTags is filled by convertTopTags, so that call has to come before the
                    // loop.
                    data.convertTopTags();
                    // Holders are recycled, so old labels must be removed or they would pile up
                    // across binds.
                    tagsLayout.removeAllViews();
                    for (GameInfo.TopTag tag : data.topTags) {
                        TextView textView = addTagView(context, tagsLayout, tag);
                        ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, 0, DensityUtils.dp2px(context, 5), 0);
                    }
                }

                // For these three state values the progress row replaces the size text; any other
                // state shows the size text again.
                if( data.state == 198 || data.state == 201 || data.state == 193 ){
                    progressLayout.setVisibility( View.VISIBLE );
                    sizeText.setVisibility( View.GONE );
                }
                else{
                    progressLayout.setVisibility( View.GONE );
                    sizeText.setVisibility( View.VISIBLE );
                }
            }
        }

        @Override
        public void onClick(View view) {
            // A view that has never been bound has no tag, so the click is ignored.
            if ( view.getTag() == null ){
                return;
            }
            if( view.getId() == R.id.bt_download ){//下载
                GameInfo gameInfo = (GameInfo) view.getTag();
                GameButtonHelper.onButtonClick(context,gameInfo,sourceTag);
                return;
            }else{
                GameInfo gameInfo = (GameInfo) view.getTag();
                PublicCache.getInstance().put("DetailGameInfo",gameInfo);
                Intent intent = new Intent(context, GameDetailActivityNew.class );
                // This casts the holder's context to Activity, so the list must be hosted in an
                // Activity or the cast throws.
                ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        Pair.create( icon,"shareAnim")).toBundle() );
            }
        }
    }


    /**
     * Adds a small outlined text label for one tag to the container and returns it so the caller
     * can adjust its margins.
     */
    public static TextView addTagView( Context context, LinearLayout container, GameInfo.TopTag tagme ){
        TextView textView = new TextView( context );
        int padding_timestart = DensityUtils.dp2px(context,2);
        int padding_topbottom = DensityUtils.dp2px(context,1);
        int color;
        // A color string that Color.parseColor rejects with IllegalArgumentException falls back to
        // the app's colorPrimary.
        try {
            color = Color.parseColor( tagme.color );
        }  catch (IllegalArgumentException e){
            color = context.getResources().getColor(R.color.colorPrimary);
        }
        textView.setPadding( padding_timestart,padding_topbottom,padding_timestart,padding_topbottom );
        textView.setGravity( Gravity.CENTER );
        textView.setTextColor( color );
        textView.setTextSize( 10 );
        textView.setText( tagme.name );

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The border is 1px wide in the tag's color, with a corner radius equal to the 2dp
        // horizontal padding.
        gradientDrawable.setStroke( 1,color );
        gradientDrawable.setCornerRadius( padding_timestart );
        textView.setBackgroundDrawable( gradientDrawable );
        // The -2 values are WRAP_CONTENT for both width and height.
        container.addView( textView,new LinearLayout.LayoutParams( -2,-2 ) );
        return textView;
    }

    @Override
    public void notifyStatus(String tag, int status) {
        Logger.log("onChange state=" + status);
        // These four statuses trigger a full refresh only when isBatchMode() returns true. Every
        // other case refreshes just the matching rows.
        if ((status == 200 || status == 202 || status == 203 || status == 198) && isBatchMode() ){
            notifyDataSetChanged();
        }else{
            // Every row whose gameId equals the tag is notified, so duplicate entries of one game
            // are all refreshed. The payload is built from the gameId and the row index.
            for (int i = 0; i < games.size(); i++) {
                GameInfo gameInfo = games.get(i);
                if (gameInfo.gameId.equals( tag )) {
                    notifyItemChanged(i, gameInfo.gameId + i);
                }
            }
        }
    }
    //为 true 时，这些状态变化会刷新整个列表
    protected boolean isBatchMode(){
        // Returns false here, so unless a subclass overrides it, status changes only refresh the
        // matching rows.
        return false;
    }
}
