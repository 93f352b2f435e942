/*
 * Section adapter that shows GameTopic cards in a two-column grid, with one list of topics split
 * into pairs. Each row binds the topic at row*2 on the left and, where one exists, the next topic
 * on the right. Both cards are tagged with their topic and share one listener. On click, the
 * listener opens SpecialDetailActivity with that topic's topicGameUrl and sends an analytics event
 * carrying the topic id. Images are loaded through a color-placeholder request built once in the
 * constructor.
 */
package home.newserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.game.model.GameTopic;
import com.drararia.sy233.utils.ImageLoader;

import analytics.AnalyticsTracker;
import app.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends SectionAdapter {

    private Context context;

    private List<GameTopic> topics;
    private LayoutInflater inflater;

    private final int itemHeight;
    private final app.imageload.RequestBuilder<Drawable> imageLoader;

    public TopicAdapter(Context context, List<GameTopic> topics, CustomRecycler recyclerView) {
        super(recyclerView);
        this.context = context;
        this.topics = topics;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getColorPlaceholderRequest( context );
        // This is 7/18 of the screen width; a 1080px-wide screen gives 420.
        itemHeight = (int) (DensityUtils.getScreenWidth(context) * 7F / 18F);
    }

    @Override
    public int getRowCount(int section) {
        // The section argument is ignored, so every section reports the same number of rows:
        // topics.size() divided by two, rounded up.
        return topics == null ? 0 : topics.size() % 2 == 0 ? topics.size() / 2 : topics.size() / 2 + 1;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem sectionItem) {
        final GameTopic topic = topics.get(sectionItem.row * 2);//list里的左侧item
        GameTopic topic1 = null;
        // The right index is taken when it is below the last index, or when the list size is even.
        // With 5 topics, row 1 takes index 3, while row 2 fails both tests and leaves the right
        // card empty. With 4 topics, row 1 takes index 3.
        if (sectionItem.row * 2 + 1 < topics.size() - 1 || topics.size() % 2 == 0) {//list里的右侧item
            topic1 = topics.get(sectionItem.row * 2 + 1);
        }
        TopicHolder holder = (TopicHolder) viewHolder;
        // each card opens its own topic, the one in its tag
        View.OnClickListener openTopic = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameTopic clicked = (GameTopic) view.getTag();
                String specialUrl = (clicked.topicGameUrl);
                Intent intent = new Intent(context, SpecialDetailActivity.class);
                intent.putExtra("url", specialUrl);
                intent.putExtra("title", "");
                context.startActivity(intent);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("topicId", clicked.id);
                // The event name is an empty string, and the map carries only topicId.
                AnalyticsTracker.trackEventWithParams(context, "", map);
            }
        };
        holder.leftItem.setOnClickListener(openTopic);
        holder.leftItem.setTag(topic);
        holder.rightItem.setOnClickListener(openTopic);
        // When there is no right topic this tag is null, and bindTopics hides the card.
        holder.rightItem.setTag(topic1);
        holder.itemView.setTag( topic );
        holder.bindTopics( topic,topic1, imageLoader );
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, so the root's layout_
        // attributes take effect.
        return new TopicHolder( inflater.inflate(R.layout.item_special,parent,false) );
    }

    public class TopicHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.iv_game_bg1)
        private ImageView leftBg;
        @ViewInject(R.id.t1)
        private View leftItem;
        @ViewInject(R.id.tv_game_name_1)
        private TextView leftName;

        @ViewInject(R.id.iv_game_bg2)
        private ImageView rightBg;
        @ViewInject(R.id.t2)
        private View rightItem;
        @ViewInject(R.id.tv_game_name_2)
        private TextView rightName;

        public TopicHolder(View itemView) {
            super(itemView);
            ViewInjector.inject( this,itemView );
        }

        /**
         * topic must be non-null. A null topic1 makes the right card INVISIBLE, which keeps its
         * space so the left card's width does not change.
         */
        public void bindTopics(GameTopic topic, GameTopic topic1, app.imageload.RequestBuilder<Drawable> imageLoader) {
            leftName.setText( topic.topicName );;
            imageLoader.load( topic.topicImageUrl )
                    .into( leftBg );
            if( topic1 != null ){
                rightName.setText( topic1.topicName );
                imageLoader.load( topic1.topicImageUrl )
                        .into(rightBg);
                rightItem.setVisibility( View.VISIBLE );
            }else{
                rightItem.setVisibility( View.INVISIBLE );
            }
        }
    }
}
