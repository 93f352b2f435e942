/*
 * Lists the games that can be tried, page by page, on top of PagedListFragment, which supplies
 * items, currentPage, pageSize and showPage. request posts a signed call with the page size and
 * number, and the typed reply goes through CallbackManager to this fragment under "success" or
 * "error". onLoaded shows the page and then sets load-more from pageNext. Tapping a row returns
 * the game's name and id to the hosting activity as an OK result and finishes it.
 */
package com.drararia.sy233.home.tryplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.PagedListFragment;
import com.drararia.sy233.home.tryplay.model.TryplayModel;
import com.drararia.sy233.home.tryplay.model.TryplayParse;
import com.drararia.sy233.utils.ImageLoader;

import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

/**
 * 全部试玩游戏：分页列出可试玩的游戏；点击一项把 "gameName"、"gameId" 作为结果交回并关闭页面。
 */
public class AllTryplayFragment extends PagedListFragment<TryplayModel> {

    public static final String URL = "http://app.gamebox.example/app/game3rd/tryPlayGameList";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_tryplay;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new TryplayAdapter();
    }

    @Override
    protected void request(final boolean refresh) {
        // Cancels a request still running under the same URL tag, so an older page's reply cannot
        // land after a newer one.
        HttpClient2.getInstance().cancelByTag(URL);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned().setUrl(URL).setBody(URL);
        // Paging values come from the base class at the time of the call.
        builder.putParam("pageSize", pageSize);
        builder.putParam("pageNumber", currentPage);
        builder.build().enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                // A failure is passed on under "error" with its code and message.
                CallbackManager.getInstance().invoke("error", AllTryplayFragment.this, true, code, msg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // refresh is passed along with the parsed page, so onLoaded can tell showPage
                // whether to replace or append.
                CallbackManager.getInstance().invoke("success", AllTryplayFragment.this, true, response.parsedData, refresh);
            }
        }, TryplayParse.class);
    }

    @CallbackMethad(id = "success")
    private void onLoaded(TryplayParse parse, boolean refresh) {
        // Load-more is updated only when showPage returns true.
        if (showPage(parse.itemList, refresh)) {
            recyclerView.setCanLoadMore(parse.pageNext);
        }
    }

    private void select(TryplayModel game) {
        // A tap after the fragment has left its activity does nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("gameName", game.gameName);
        data.putExtra("gameId", game.gameId);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    class TryplayAdapter extends RecyclerView.Adapter<TryplayHolder> {
        /**
         * One request builder, made when the adapter is created, is reused for every icon.
         */
        private final app.imageload.RequestBuilder<Drawable> imageLoader = ImageLoader.getDefaultRequest(getActivity());

        @Override
        public TryplayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TryplayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tryplay_game, parent, false));
        }

        @Override
        public void onBindViewHolder(TryplayHolder holder, int position) {
            // Captured as final so the click listener selects the game bound at this moment.
            final TryplayModel game = items.get(position);
            holder.nameText.setText(game.gameName);
            imageLoader.load(game.gameIcon).into(holder.iconImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(game);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    static class TryplayHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText;

        TryplayHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
        }
    }
}
