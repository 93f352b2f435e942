/*
 * Lays out games two per row in a SectionAdapter list: row r shows games 2r and 2r+1, and an odd
 * last game leaves the right card invisible. Each card loads a screenshot background, an icon and
 * a name. Its play button goes to GameButtonHelper, while tapping the card opens a detail screen
 * with a shared-element transition on that card's icon. refreshData clears itemStates and rebuilds
 * sections, and notifyStatus refreshes rows whose stored tag equals the given game id.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.game.CategoryFragment;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePairAdapter extends SectionAdapter implements StatusListener, CategoryFragment.Refreshable {
    private Context context;
    private List<GameInfo> games;
    private app.imageload.RequestBuilder<Drawable> iconRequest,bgRequest;
    protected Map<String, SectionAdapter.SectionItem> itemStates;

    public GamePairAdapter(Context context, CustomRecycler recycler,List<GameInfo> games) {
        super(recycler);
        this.context = context;
        this.games = games;
        this.iconRequest = ImageLoader.getDefaultRequest(context);
        this.bgRequest = ImageLoader.getColorPlaceholderRequest(context);
        itemStates = new HashMap<String, SectionItem>();
    }

    // two games per row
    @Override
    public int getRowCount(int row) {
        // The row count is the game count halved and rounded up: 5 games give 3 rows, 4 give 2,
        // and a null list gives 0.
        return games == null ? 0 :  games.size() % 2 == 0 ? games.size() / 2 : games.size() / 2 +1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GamePairHolder(LayoutInflater.from(context).inflate(R.layout.item_game_h5, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem sectionItem) {
        // For row r, the left game is index 2r, and the right is 2r+1 when that index is below
        // size-1 or the size is even. With 5 games, row 2 asks for index 5, which fails both
        // tests, so the right slot is null, while row 1 gets index 3. With an odd size the last
        // index is even, so an odd right index never equals it.
        GameInfo gameA = games.get(sectionItem.row * 2);
        GameInfo gameB = sectionItem.row * 2 + 1 < games.size() - 1 || games.size() % 2 == 0 ? games.get(sectionItem.row * 2 + 1) : null;
        ((GamePairHolder) holder).bindPair(gameA, gameB);
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        for (String position : itemStates.keySet()) {
            SectionItem section = itemStates.get(position);
            if (section.tag.equals(gameId)) {
                // indexOfItem turns the stored section item into an adapter position, and the
                // payload is the game id plus the row.
                notifyItemChanged(indexOfItem(section), gameId + section.row);
            }
        }
    }


    public class GamePairHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(R.id.t1)
        private View cardLeft;

        @ViewInject(R.id.iv_game_bg1)
        private ImageView bgLeft;

        @ViewInject(R.id.iv_game_icon)
        private ImageView iconLeft;

        @ViewInject(R.id.tv_game_name_1)
        private TextView nameLeft;

        @ViewInject(R.id.tv_start_play1)
        private TextView playLeft;

        @ViewInject(R.id.t2)
        private View cardRight;

        @ViewInject(R.id.iv_game_bg2)
        private ImageView bgRight;

        @ViewInject(R.id.iv_game_icon2)
        private ImageView iconRight;

        @ViewInject(R.id.tv_game_name2)
        private TextView nameRight;

        @ViewInject(R.id.tv_start_play2)
        private TextView playRight;

        public GamePairHolder(View itemView) {
            super(itemView);
            com.drararia.custom_library.view.ViewUtils.ViewInjector.inject(this, itemView);
        }

        public void bindPair(GameInfo gameA, GameInfo gameB) {
            loadScreenshot(gameA,bgLeft);
            iconRequest.load(gameA.gameIcon).into(iconLeft);
            nameLeft.setText(gameA.gameName);
            playLeft.setTag(gameA);
            playLeft.setOnClickListener(this);
            cardLeft.setTag(gameA);
            // A second tag under the key R.id.t1 records the side, "1" for left, so onClick can
            // pick the matching icon for the transition.
            cardLeft.setTag(R.id.t1,"1");
            cardLeft.setOnClickListener(this);

            if (gameB != null) {
                loadScreenshot(gameB,bgRight);
                iconRequest.load(gameB.gameIcon).into(iconRight);
                nameRight.setText(gameB.gameName);
                playRight.setTag(gameB);
                playRight.setOnClickListener(this);
                cardRight.setTag(gameB);
                cardRight.setTag(R.id.t1,"2");
                cardRight.setOnClickListener(this);
                cardRight.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the right card's space, so the left card keeps
                // its place and size.
                cardRight.setVisibility(View.INVISIBLE);
            }
        }

        private void loadScreenshot(GameInfo game,ImageView imageView){
            // convertScreenshot fills game.screenshots before it is read. The first screenshot is
            // used, or default_image_bg when the list is empty.
            game.convertScreenshot();
            if(game.screenshots.size()>0){
               iconRequest.load(game.screenshots.get(0)).into(imageView);
            }else {
                imageView.setImageResource(R.drawable.default_image_bg);
            }
        }


        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            switch (v.getId()) {
                case R.id.tv_start_play1:
                case R.id.tv_start_play2:
                    GameButtonHelper.onButtonClick(context, gameInfo, "");
                    break;
                case R.id.t1:
                case R.id.t2:
                    // Buttons and cards both carry their game as the plain tag, but only cards
                    // carry the side marker read here. The game travels through PublicCache under
                    // "DetailGameInfo", a gameStatus of 5 picks ReservationDetailActivity, and the
                    // context must be an Activity for the cast.
                    String which = (String) v.getTag(R.id.t1);
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    Intent intent = new Intent(context, gameInfo.gameStatus == 5 ?
                            ReservationDetailActivity.class : GameDetailActivityNew.class);
                    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) context,
                            android.support.v4.util.Pair.create(which.equals("1") ? iconLeft : iconRight, "shareAnim")).toBundle();

                    ContextCompat.startActivity(context, intent,
                            options);

                    break;
            }
        }
    }

    @Override
    public void refreshData() {
        // itemStates is cleared before buildSections so notifyStatus cannot target rows from the
        // old layout. notifyDataSetChanged then redraws from the rebuilt sections.
        itemStates.clear();
        buildSections();
        notifyDataSetChanged();
    }
}
