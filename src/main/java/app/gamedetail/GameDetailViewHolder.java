/*
 * Binds one game's detail section in a RecyclerView row: the description with an expand toggle,
 * the video player, the screenshot strip, tags, group chat, news, servers, co-players and
 * recommended games. bind stores the GameInfo and an optional ThemeConfig, then fills the
 * description, video, screenshots and tags. The other bind methods read that stored GameInfo or
 * their arguments, so they must run after bind. Each list section keeps its adapter once it is
 * created and only swaps data afterwards. Click handlers start other activities, passing larger
 * parameter objects through the shared PublicCache and small values as Intent extras.
 */
package app.gamedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.VideoController;
import com.drararia.sy233.customview.WrapLinearLayout;
import com.drararia.sy233.home.game.GameInformationActivity;
import com.drararia.sy233.home.game.GameListActivity;
import com.drararia.sy233.home.game.GameTagListFragment;
import com.drararia.sy233.home.game.NewGameAndFirstActivity;
import com.drararia.sy233.home.game.PlayerToListActivity;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.information.InformationFragment;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import app.util.DensityUtils;
import app.util.NetworkUtils;

import app.comment.GameGridAdapter2;
import app.comment.GroupListAdapter;
import app.comment.InformationAdapter;
import app.comment.NewServerAdapter;
import app.comment.UserListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bind and helper methods are protected, so a subclass or the owning adapter picks which
 * sections to fill. showVideoPlayer and showScreenshots are static and take every view as an
 * argument, so they need no holder instance.
 */
public class GameDetailViewHolder extends RecyclerView.ViewHolder {

    @ViewInject(R.id.tv_game_description)
    protected TextView descriptionView;
    /**
     * Shown and hidden together with moreButton. When the description expands it becomes INVISIBLE
     * rather than GONE, so its layout space stays.
     */
    @ViewInject(R.id.v_more_aplha)
    protected View moreMask;
    @ViewInject(R.id.bt_more)
    protected TextView moreButton;

    @ViewInject(R.id.hv_hscrollview)
    protected View screenshotScroll;

    @ViewInject(R.id.ll_game_screenshot)
    protected LinearLayout screenshotLayout;

    //Video
    @ViewInject(R.id.nice_video_player)
    protected NiceVideoPlayer videoPlayer;

    // tag
    @ViewInject(R.id.ll_taglayout)
    protected View tagLayout;

    @ViewInject(R.id.tv_game_tag)
    protected TextView tagText;
    @ViewInject(R.id.wl_game_tags)
    protected WrapLinearLayout tagWrapLayout;

    @ViewInject(R.id.ll_qq_list)
    protected View qqListContainer;
    @ViewInject(R.id.qq_list_recyclerview)
    protected CustomRecycler qqListRecycler;

    // infomation
    @ViewInject(R.id.ll_information)
    protected LinearLayout informationLayout;
    @ViewInject(R.id.tv_information)
    protected TextView informationText;
    @ViewInject(R.id.bt_inform_more)
    protected TextView informationMoreButton;
    @ViewInject(R.id.information_recyclerview)
    protected CustomRecycler informationRecycler;

    // services
    @ViewInject(R.id.ll_no_service)
    protected LinearLayout noServiceLayout;
    @ViewInject(R.id.tv_no_service)
    protected TextView noServiceText;
    @ViewInject(R.id.iv_no_service)
    protected ImageView noServiceImage;

    @ViewInject(R.id.ll_new_server)
    protected View newServerLayout;
    @ViewInject(R.id.tv_new_server)
    protected TextView newServerText;
    @ViewInject(R.id.new_server_recyclerview)
    protected CustomRecycler newServerRecycler;

    // 一起玩
    @ViewInject(R.id.ll_playerto)
    protected View playerToLayout;
    @ViewInject(R.id.tv_playerto)
    protected TextView playerToText;
    @ViewInject(R.id.playerto_recyclerview)
    protected RecyclerView playerToRecycler;
    @ViewInject(R.id.bt_playerto_more)
    protected TextView playerToMoreButton;

    // 推荐游戏
    @ViewInject(R.id.ll_recommed)
    protected View recommendLayout;
    @ViewInject(R.id.tv_recommend_title)
    protected TextView recommendTitle;
    @ViewInject(R.id.recommend_recyclerview)
    protected RecyclerView recommendRecycler;
    @ViewInject(R.id.bt_recommend_more)
    protected TextView recommendMoreButton;


    /**
     * Set by bind and read by every other bind and open method, which dereference it without a
     * null check.
     */
    protected GameInfo gameInfo;
    protected ThemeConfig themeConfig;
    /**
     * True while the description shows all its lines. Only onViewClick toggles it, and bind never
     * resets it, so a rebound holder keeps its previous expanded state and max lines.
     */
    protected boolean expanded = false;
    /**
     * Passed by bind to bindVideo. When it is false the player is still set up, but it is never
     * started automatically.
     */
    protected boolean autoPlay = true;

    /**
     * True means the next showVideoPlayer call should set up the player. It starts true so the
     * first bind sets the player up. bindVideo clears it after every call and sets it again only
     * when a different game that has a video arrives.
     */
    boolean videoAttached = true;

    protected Activity activity;

    public GameDetailViewHolder(View itemView, Activity activity) {
        super(itemView);
        // Injection is given this holder and itemView before anything else, since every bind
        // method reads the annotated view fields.
        ViewInjector.inject(this, itemView);
        this.activity = activity;
    }

    protected void bind(GameInfo gameInfo, ThemeConfig themeConfig) {
        this.gameInfo = gameInfo;
        this.themeConfig = themeConfig;

        // A null gameInfo returns at once and leaves every view as the previous bind left it.
        if (this.gameInfo != null) {
            // 游戏描述
            if (descriptionView != null) {
                // Video, screenshots and tags are bound only inside the descriptionView check. The
                // HTML is rendered for display, but the line estimate below uses the raw gameDesc
                // length, markup included.
                descriptionView.setText(Html.fromHtml(this.gameInfo.gameDesc));
                // Estimates the line count by treating each character as a square one line height
                // wide (text size plus 4.5dp) across the screen width minus 15dp on each side.
                // Example at density 3 on a 1080px screen with 42px text: lineHeight 55, maxWidth
                // 990, charMax 18. An 80-character description gives count 4 and shows the more
                // button; 70 characters gives 3 and hides it.
                int lineHeight = (int) (descriptionView.getTextSize() + DensityUtils.dpToPxFloat(activity, 4.5f));
                int maxWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 15f) * 2;
                int charMax = maxWidth / lineHeight;//每行文字数
                // An empty description counts as length 1, which divides to 0 lines whenever
                // charMax is above 1.
                int count = (gameInfo.gameDesc.length() == 0 ? 1 : gameInfo.gameDesc.length()) / charMax;
                // More than three estimated lines matches the three-line limit that onViewClick
                // restores when collapsing.
                if (count > 3) {
                    moreButton.setVisibility(View.VISIBLE);
                    moreMask.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                    moreMask.setVisibility(View.GONE);
                }

                if (this.themeConfig != null) {
                    applyTextColors();
                } else {
                    applyDefaultColors();
                }
                // 游戏视频
                bindVideo(autoPlay);

                // 游戏截图
                bindScreenshots();

                // tag
                bindTags();
            }
        }
    }

    protected void bindScreenshots() {
        showScreenshots(activity, gameInfo, screenshotScroll, screenshotLayout);
    }

    /**
     * The player's view tag remembers the game id it was set up for. Only a different game with a
     * video re-arms videoAttached, so rebinding the same game skips setup. Example: the first bind
     * of game A tags the player with A and sets it up. A second bind of A finds tag A and
     * videoAttached already false, so showVideoPlayer changes nothing.
     */
    protected void bindVideo(boolean autoPlay) {
        if (videoPlayer != null) {
            String tag = (String) videoPlayer.getTag();
            boolean show = gameInfo.isVideo && !TextUtils.isEmpty(gameInfo.gameBannerVideo);
            // gameInfo.gameId must be non-null here. A null tag, such as on first use, simply
            // compares unequal.
            if (!gameInfo.gameId.equals(tag) && show) {
                videoPlayer.setTag(gameInfo.gameId);
                videoAttached = true;
            }
        }
        showVideoPlayer(activity, gameInfo, videoAttached, autoPlay, videoPlayer, screenshotScroll, screenshotLayout);
        videoAttached = false;
    }

    protected void bindTags() {
        // convertTaglist is called first because the code below reads taglist and its size.
        gameInfo.convertTaglist();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (gameInfo.taglist.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            // Old tag views are removed first so that rebinding does not append duplicates.
            tagWrapLayout.removeAllViews();
            for (int i = 0; i < gameInfo.taglist.size(); i++) {
                TextView btn = (TextView) inflater.inflate(R.layout.item_detail_gametag, null);
                final GameInfo.GameTag data = gameInfo.taglist.get(i);
                // The tag object is stored on the button and read back from the clicked view
                // inside onClick.
                btn.setTag(data);
                btn.setText(data.tagName);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final GameInfo.GameTag data = (GameInfo.GameTag) v.getTag();
                        openGameList(data.tagId, data.tagName, data.tagType);
                    }
                });
                // With a theme, each tag gets a rounded 12dp background in otherBtBgColor, a 1dp
                // outline and text in tabSelectColor. Without a theme, the inflated layout's own
                // styling stays.
                if (themeConfig != null) {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(DensityUtils.dpToPx(itemView.getContext(), 12f));
                    bg.setColor(themeConfig.otherBtBgColor);
                    bg.setStroke(DensityUtils.dpToPx(itemView.getContext(), 1f), themeConfig.tabSelectColor);
                    btn.setBackground(bg);
                    btn.setTextColor(themeConfig.tabSelectColor);
                }
                tagWrapLayout.addView(btn);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    protected void bindGroupChat() {

        // A new vertical LinearLayoutManager is installed on every call, and nested scrolling is
        // turned off for this list.
        qqListRecycler.setHasFixedSize(true);
        qqListRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        qqListRecycler.setNestedScrollingEnabled(false);

        //设置数据源
        if (gameInfo.groupChat != null) {
            // The single groupChat is wrapped in a fresh one-element list, stored back on
            // gameInfo.groupInfos, and that list feeds the adapter.
            qqListContainer.setVisibility(View.VISIBLE);
            gameInfo.groupInfos = new ArrayList<>();
            gameInfo.groupInfos.add(gameInfo.groupChat);
            // The theme is applied only when the adapter is first created; later calls only
            // replace its data. The same pattern holds for the news, server, player and recommend
            // lists.
            if (qqListRecycler.getAdapter() == null) {
                GroupListAdapter adapter = new GroupListAdapter(activity, gameInfo.groupInfos);
                adapter.setTheme(themeConfig);
                qqListRecycler.setAdapter(adapter);
            } else {
                ((GroupListAdapter) qqListRecycler.getAdapter()).setGroups(gameInfo.groupInfos);
            }
        } else {
            qqListContainer.setVisibility(View.GONE);
        }
    }

    protected void bindInformation() {
        informationRecycler.setHasFixedSize(true);
        informationRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        informationRecycler.setNestedScrollingEnabled(false);
        // A null list and an empty list both hide the whole news section.
        if (gameInfo.informItemList != null && gameInfo.informItemList.size() > 0) {
            informationLayout.setVisibility(View.VISIBLE);
            if (informationRecycler.getAdapter() == null) {
                InformationAdapter adapter = new InformationAdapter(activity, gameInfo.informItemList);
                adapter.setTheme(themeConfig);
                informationRecycler.setAdapter(adapter);
            } else {
                ((InformationAdapter) informationRecycler.getAdapter()).setInformations(gameInfo.informItemList);
            }
        } else {
            informationLayout.setVisibility(View.GONE);
        }
    }

    protected void bindServices() {
        newServerRecycler.setHasFixedSize(true);
        newServerRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        newServerRecycler.setNestedScrollingEnabled(false);
        // After this call exactly one is visible: the server list or the no-service placeholder.
        if (gameInfo.services != null && gameInfo.services.size() > 0) {
            newServerLayout.setVisibility(View.VISIBLE);
            noServiceLayout.setVisibility(View.GONE);
            if (newServerRecycler.getAdapter() == null) {
                NewServerAdapter adapter = new NewServerAdapter(activity, gameInfo.services);
                adapter.setTheme(themeConfig);
                newServerRecycler.setAdapter(adapter);
            } else {
                ((NewServerAdapter) newServerRecycler.getAdapter()).setServers(gameInfo.services);
            }
        } else {
            newServerLayout.setVisibility(View.GONE);
            noServiceLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void bindPlayers(List<GameInfo.User> users) {
        playerToRecycler.setHasFixedSize(true);
        playerToRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        playerToRecycler.setNestedScrollingEnabled(false);

        // The more button is hidden whenever users exist, and nothing here ever shows it. A null
        // or empty list hides the whole section.
        if (users != null && users.size() > 0) {
            playerToMoreButton.setVisibility(View.GONE);
            playerToLayout.setVisibility(View.VISIBLE);
            if (playerToRecycler.getAdapter() == null) {
                UserListAdapter adapter = new UserListAdapter(activity, users);
                adapter.setTheme(themeConfig);
                playerToRecycler.setAdapter(adapter);
            } else {
                ((UserListAdapter) playerToRecycler.getAdapter()).setUsers(users);
            }
        } else {
            playerToLayout.setVisibility(View.GONE);
        }
    }

    protected void bindRecommend(List<GameInfo> games) {
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recommendRecycler.setNestedScrollingEnabled(false);
        if (games != null && games.size() > 0) {
            // The more button appears only from ten games upward: 10 shows it, 9 hides it.
            if (games.size() >= 10) {
                recommendMoreButton.setVisibility(View.VISIBLE);
            } else {
                recommendMoreButton.setVisibility(View.GONE);
            }
            recommendLayout.setVisibility(View.VISIBLE);
            if (recommendRecycler.getAdapter() == null) {
                GameGridAdapter2 adapter = new GameGridAdapter2(activity, games, ImageLoader.getDefaultRequest(activity), 4);
                adapter.setTheme(themeConfig);
                adapter.setImageSize(DensityUtils.dpToPx(activity, 66f));
                recommendRecycler.setAdapter(adapter);
            } else {
                // The 66dp image size is reapplied on the update path as well, so both paths use
                // the same size.
                GameGridAdapter2 adapter = (GameGridAdapter2) recommendRecycler.getAdapter();
                adapter.setImageSize(DensityUtils.dpToPx(activity, 66f));
                adapter.updateGames(games, 4);
            }
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Headings and the description take mainTextColor, while the more button takes tabSelectColor.
     * bind calls this only when themeConfig is non-null.
     */
    protected void applyTextColors() {
        moreButton.setTextColor(themeConfig.tabSelectColor);
        descriptionView.setTextColor(themeConfig.mainTextColor);
        informationText.setTextColor(themeConfig.mainTextColor);
        newServerText.setTextColor(themeConfig.mainTextColor);
        tagText.setTextColor(themeConfig.mainTextColor);
        playerToText.setTextColor(themeConfig.mainTextColor);
        recommendTitle.setTextColor(themeConfig.mainTextColor);
    }

    /**
     * Empty here. bind calls it when there is no theme, so a subclass can override it to set
     * fallback colors.
     */
    protected void applyDefaultColors() {

    }

    /**
     * Only the current children are affected. Screenshot views added by a later showScreenshots
     * call are clickable again, so call this after the screenshots are bound.
     */
    public void disableScreenshotClicks() {
        if (screenshotLayout != null) {
            for (int i = 0; i < screenshotLayout.getChildCount(); i++) {
                View temp = screenshotLayout.getChildAt(i);
                temp.setClickable(false);
            }
        }
    }

    // 事件处理
    @ViewClick(values = {R.id.bt_more, R.id.bt_playerto_more, R.id.bt_recommend_more, R.id.bt_inform_more})
    public void onViewClick(View v) {
        // Collapsed means three lines, a visible mask and the more label. Expanded allows up to
        // 200 lines and makes the mask invisible, and the button then reads collapse.
        if (v.getId() == R.id.bt_more) {
            expanded = !expanded;
            if (expanded) {
                moreMask.setVisibility(View.INVISIBLE);
                moreButton.setText("收起");
                descriptionView.setMaxLines(200);
            } else {
                moreMask.setVisibility(View.VISIBLE);
                moreButton.setText("...更多");
                descriptionView.setMaxLines(3);
            }
        } else if (v.getId() == R.id.bt_playerto_more) {
            openPlayerTo();
        } else if (v.getId() == R.id.bt_recommend_more) {
            openNewGames();
        } else if (v.getId() == R.id.bt_inform_more) {
            openInformation();
        }
    }

    // 方法区域
    protected void openGameList(String tagId, String tagName, int tagType) {
        // The config goes into PublicCache under GameListParams before startActivity, and the
        // Intent itself carries no extras. tagType 0 picks the play-type label and the tags
        // endpoint; any other value picks the theme label and the theme endpoint.
        GameTagListFragment.GameListConfig config = new GameTagListFragment.GameListConfig();
        config.remark = tagType == 0 ? "玩法类型" : "游戏题材";
        config.requestId = 26;
        Map<String, Object> map = new HashMap<>();
        map.put("tagId", tagId);
        config.params = map;
        config.hasTags = true;
        config.tagType = tagType;
        config.tagName = tagName;
        config.viewType = 70;
        config.url = (tagType == 0 ? "http://app.portal.example/app/gameFour/showByTags2" : "http://app.portal.example/app/gameFour/showByTheme2");
        PublicCache.getInstance().put("GameListParams", config);
        Intent intent = new Intent(this.activity, GameListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Does nothing unless the game has a video and videoAttached is true. It never hides the
     * player, so a player shown earlier stays visible when a later game has no video.
     */
    public static void showVideoPlayer(final Activity activity, final GameInfo info, boolean videoAttached, boolean autoPlay,
                                       final NiceVideoPlayer player, View scrollView, LinearLayout screentshotLayout) {
        final boolean show = info.isVideo && !TextUtils.isEmpty(info.gameBannerVideo);
        // 开启视频播放
        if (show && videoAttached) {
            player.setVisibility(show ? View.VISIBLE : View.GONE);
            // The width follows 16:9 from the 156dp height. At density 3 a height of 468px gives a
            // width of 832px.
            int height = DensityUtils.dpToPx(activity, 156f);
            // 16：9 ＝ ？：height
            int width = (int) (height / 0.5625f);
            player.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            VideoController controller = new VideoController(activity);
            // The cover image URL gets a suffix carrying the player's computed pixel width and
            // height.
            ImageLoader.getColorPlaceholderRequest(activity).load(info.gameCoverImg + "?imageView2/2/w/" +
                    width + "/h/" + height).into(controller.getCoverImage());
            // The formatted video size appears as the data-usage hint. A zero duration is not
            // passed to the controller.
            controller.setVideoSize("播放将消耗" + FileUtils.formatSize(info.videoSize) + "流量");
            if (info.videoDuration != 0) {
                controller.setLength(info.videoDuration);
            }
            player.setController(controller);
            player.setActivity((AppCompatActivity) activity);
            player.setUp(info.gameBannerVideo);

            // Autoplay needs Wi-Fi and autoPlay. After the 800 ms delay the runnable checks again
            // that the activity is not finishing and the player is not already playing, since
            // either may change during the wait.
            if (NetworkUtils.isWifi(activity) && videoAttached && autoPlay) {
                //满足三个条游戏戏播放条件
                player.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing() && !player.isPlaying()) {
                            player.start();
                        }
                    }
                }, 800);
            }
            // The scroll view is shown here as well, because showScreenshots hides it only when
            // there are neither screenshots nor a video.
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the screenshot row. clearScreenshots keeps only the first child, then one 91x156dp
     * ImageView is added for each URL that convertScreenshot produced.
     */
    public static void showScreenshots(final Activity activity, final GameInfo info,
                                       View scrollView, LinearLayout screentshotLayout) {
        // show screenshots
        info.convertScreenshot();
        // Uses the same video condition as showVideoPlayer. It decides the first screenshot's left
        // margin and whether an empty row hides the scroll view.
        boolean show = info.isVideo && !TextUtils.isEmpty(info.gameBannerVideo);
        clearScreenshots(screentshotLayout);
        if (info.screenshots.size() > 0) {
            for (int i = 0; i < info.screenshots.size(); i++) {
                final int position = i;
                String url = info.screenshots.get(i);
                final ImageView imageView = new ImageView(activity);
                // The load URL below carries this box's pixel size, for example 273 by 468 at
                // density 3.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(activity, 91f), DensityUtils.dpToPx(activity, 156f));

                //截图加载
                ImageLoader.getColorPlaceholderRequest(activity).load(url +
                        "?imageView2/2/w/" + lp.width +
                        "/h/" + lp.height).into(imageView);
                imageView.setLayoutParams(lp);
                // Every screenshot gets the transition name screenshot, the same name used in the
                // scene-transition pair on click.
                ViewCompat.setTransitionName(imageView, "screenshot");
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are throttled by ClickUtils. The full list and the tapped index
                        // go into PublicCache before ScreenShotsActivity starts, with the tapped
                        // view as the shared element.
                        if (ClickUtils.isClickAllowed()) {
                            PublicCache.getInstance().put("screenShotData", info.screenshots);
                            PublicCache.getInstance().put("screenShotPosotion", position);
                            Intent intent = new Intent(activity, ScreenShotsActivity.class);
                            ContextCompat.startActivity(activity, intent,
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, android.support.v4.util.Pair.create(imageView, "screenshot")).toBundle());
                        }
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The first image gets 5dp on the left only when a video is shown, plus 5dp on the
                // right. Middle images get 5dp on the right, and the last gets none. A single
                // screenshot takes the first branch, so it keeps its right margin. lp is already
                // set on the view, and changing that same object before addView still applies.
                if (i == 0) {
                    lp.setMargins(show ? DensityUtils.dpToPx(activity, 5f) : 0,
                            0,
                            DensityUtils.dpToPx(activity, 5f),
                            0);
                } else if (i == info.screenshots.size() - 1) {
                    // the last screenshot keeps no margin
                } else {
                    lp.setMargins(0, 0, DensityUtils.dpToPx(activity, 5f), 0);
                }
                screentshotLayout.addView(imageView);

            }
            scrollView.setVisibility(View.VISIBLE);
        } else {
            // With no screenshots, the scroll view is hidden only if there is no video either.
            // Otherwise its visibility is left as showVideoPlayer set it.
            if (!show) {
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes every child except index 0. Children are collected first and removed afterwards,
     * because removing while walking forward would shift later children and skip some. Example: a
     * layout with four children loses indexes 1 to 3, and one child remains.
     */
    private static void clearScreenshots(LinearLayout screentshotLayout) {
        List<View> removes = new ArrayList<>();
        for (int i = 1; i < screentshotLayout.getChildCount(); i++) {
            removes.add(screentshotLayout.getChildAt(i));
        }
        for (View remove : removes) {
            screentshotLayout.removeView(remove);
        }
        removes.clear();
    }

    protected void openNewGames() {
        Intent intent = new Intent(activity, NewGameAndFirstActivity.class);
        intent.putExtra("defaultPager", 2);
        activity.startActivity(intent);
    }

    protected void openPlayerTo() {
        // Passes the current gameId and a true data1 flag, so bind must already have set gameInfo.
        Intent intent = new Intent(activity, PlayerToListActivity.class);
        intent.putExtra("gameId", gameInfo.gameId);
        intent.putExtra("data1", true);
        activity.startActivity(intent);
    }

    protected void openInformation() {
        // The request parameters and URL go through PublicCache under InformationListParams; only
        // the game name travels as an Intent extra.
        InformationFragment.InformationListParams params = new InformationFragment.InformationListParams();
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", gameInfo.gameId);
        params.params = map;
        params.url = "http://app.portal.example/app/game3rd/getGameInformationList";
        PublicCache.getInstance().put("InformationListParams", params);
        Intent intent = new Intent(activity, GameInformationActivity.class);
        intent.putExtra("gameName", gameInfo.gameName);
        activity.startActivity(intent);
    }

}
