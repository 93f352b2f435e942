/*
 * Shows community posts as rows in a sectioned RecyclerView, each with author info, title tags,
 * counts and a video cover or up to three image thumbnails. The adapter owns the shared image
 * request builders, thumbnail sizes, theme and a multi-select state. Each inner holder reads these
 * each time it binds a row. A row tap either toggles that post's selection or opens a detail
 * screen. Taps on the author, like count, section name or images go to a profile, the click
 * listener, a module screen or a full-screen viewer. Cross-screen data for the viewer and the
 * locally published post list travel through PublicCache.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.community.ModuleDetailActivity;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.customview.TagSpan;

import app.util.DensityUtils;

import app.graphics.DrawableTintUtils;
import android.support.v4.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 社区帖子适配器
 */
public class PostListAdapter extends SectionAdapter implements View.OnClickListener {

    /**
     * Used for inflating, resources, dp conversion and starting activities; openScreenShots also
     * casts it to BaseActivity, so it must be one.
     */
    protected Context context;
    /**
     * Held by reference and read on every bind, so changes the caller makes show up after the next
     * notify; may be null, which yields zero rows.
     */
    protected List<PostModel> posts;
    /**
     * Built once per adapter and reused for every bind so each row does not rebuild its request
     * configuration; thumbRequest and imageRequest come from the same placeholder factory but are
     * kept as separate builders.
     */
    protected app.imageload.RequestBuilder<Drawable> avatarRequest, thumbRequest, imageRequest;
    protected app.imageload.RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> gifRequest;
    protected app.imageload.RequestBuilder<Drawable> defaultRequest;

    /**
     * Pixel sizes for the single-image preview, set once in the constructor from the screen width;
     * one side of the preview takes the wide size and the other the narrow one, depending on
     * orientation.
     */
    private int wideImageSize, narrowImageSize;

    /**
     * When true, rows reveal a checkbox and a row tap toggles selection instead of opening the
     * post; image taps are ignored.
     */
    private boolean multiSelectMode;
    /**
     * Read by applySelectMode: 1 marks every post selected, 2 clears every post, any other value
     * leaves the flags untouched.
     */
    private int selectMode;
    /**
     * When true, the section name is hidden but keeps its space (INVISIBLE rather than GONE).
     */
    private boolean selectable;

    private OnSelectionChangedListener selectionListener;
    private OnPostClickListener clickListener;
    private ThemeConfig themeConfig;

    public PostListAdapter(Context context,CustomRecycler recyclerView,List<PostModel> posts) {
        super(recyclerView);
        this.context = context;
        this.posts = posts;
        this.avatarRequest = ImageLoader.getUserHeadRequest(context);
        this.thumbRequest = ImageLoader.getColorPlaceholderRequest(context);
        this.imageRequest = ImageLoader.getColorPlaceholderRequest(context);
        this.gifRequest = ImageLoader.getGifRequest(context);
        this.defaultRequest = ImageLoader.getDefaultRequest(context);

        // Both sizes use the screen width minus 30dp of margin: wide is two thirds of it and
        // narrow is half. For example, a 1080px screen at density 3 leaves 990px, giving 660px
        // wide and 495px narrow.
        wideImageSize = (int) ((2.f * (DensityUtils.getScreenWidth(context)-
                DensityUtils.dp2px(context, 30))) / 3.f);
        narrowImageSize = (int) ((DensityUtils.getScreenWidth(context)-
                DensityUtils.dp2px(context, 30)) * 0.5f);

    }

    /**
     * Recolours the load-more footer text now; row colours are applied in bind, so visible rows
     * change only when they are next bound.
     */
    public void setThemeConfig(ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
        if (themeConfig != null) {
            //上拉加载文字颜色修改
            recycler.getOnProgressHolder().alertView.setTextColor(themeConfig.mainTextColor);
        }
    }

    public void setOnPostClickListener(OnPostClickListener onPostClickListener) {
        this.clickListener = onPostClickListener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.selectionListener = onSelectionChangedListener;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }



    //获取条目
    @Override
    public int getRowCount(int position) {
        // A null list counts as empty, so the base adapter asks for no rows and bindViewHolder
        // never indexes it.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_community_post_list, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder,SectionItem sectionItem){
        // Only PostViewHolder is ever created by createItemViewHolder, so the cast holds for every
        // row.
        PostViewHolder dataholder = (PostViewHolder) holder;
        // Only the row index within the section is used; the section itself does not affect which
        // post is shown.
        int position=sectionItem.row;
        PostModel postModel = posts.get(position);
        dataholder.bind(postModel);

        // Holders are recycled, so both branches set visibility and scroll explicitly; otherwise a
        // row reused from the other mode would keep a stale layout.
        if (multiSelectMode) {
            dataholder.selectLayout.setVisibility(View.VISIBLE);
            // A negative x scroll moves the content right by 35dp, exposing the checkbox frame on
            // the left without changing the row's size.
            dataholder.contentView.scrollTo(-DensityUtils.dp2px(context, 35), 0);
        } else {
            dataholder.selectLayout.setVisibility(View.GONE);
            dataholder.contentView.scrollTo(0, 0);
        }
        dataholder.selectCheckBox.setChecked(postModel.isSelect);
        // The tag carries the post to onClick, which has no other way to tell which row was
        // tapped.
        dataholder.itemView.setTag(postModel);
        dataholder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Relies on the tag set in bindViewHolder; a row is always bound before it can be clicked.
        PostModel postModel = (PostModel) view.getTag();
        if (multiSelectMode) {
            // Resetting to 0 stops applySelectMode from overriding the single toggle with a
            // select-all or clear-all pass.
            selectMode = 0;
            postModel.isSelect = !postModel.isSelect;
            applySelectMode();
        } else {
            Intent intent;
            // Video posts open the video detail screen; all others open the regular one, and both
            // get the post and module ids.
            if (postModel.video) {
                intent = new Intent(context, PostVideoDetailActivity.class);
            } else {
                intent = new Intent(context, PostDetailActivity.class);
            }
            intent.putExtra("postId", postModel.postId);
            intent.putExtra("moduleId", postModel.moduleId);
            context.startActivity(intent);
        }
    }

    /**
     * Applies a pending bulk selection, tells the selection listener, then redraws every row so
     * the checkboxes match the model flags; with a null list it does nothing, not even notify.
     */
    public void applySelectMode() {
        if (posts != null) {
            if (selectMode == 1) {
                for (PostModel postModel : posts) {
                    postModel.isSelect = true;
                }
            } else if (selectMode == 2) {
                for (PostModel postModel : posts) {
                    postModel.isSelect = false;
                }
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    //点击事件
    public interface OnPostClickListener {
        void onPostClick(PostModel post);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * Holds the views of one post row and fills them from a PostModel; it reads the adapter's
     * request builders, theme, mode flags and image sizes directly.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.cl_user_layout)
        public ConstraintLayout userLayout;
        @ViewInject(R.id.civ_user_head)
        private CircleImageView userHeadView;
        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;
        @ViewInject(R.id.tv_user_nickname)
        private TextView nicknameView;
        @ViewInject(jiguang.chat.R.id.tv_publish_time)
        private TextView publishTimeTextView;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorView;
        @ViewInject(R.id.tv_community_title)
        private TextView titleView;

        @ViewInject(R.id.cl_img_layout)
        private ConstraintLayout imageLayout;
        @ViewInject(R.id.rl_video_layout)
        private RelativeLayout videoLayout;
        @ViewInject(R.id.iv_video_cover)
        private ImageView videoCoverView;
        @ViewInject(R.id.iv_img_single)
        private ImageView singleImageView;
        @ViewInject(R.id.iv_img_1)
        private ImageView firstImageView;
        @ViewInject(R.id.iv_img_2)
        private ImageView secondImageView;
        @ViewInject(R.id.iv_img_3)
        private ImageView thirdImageView;
        @ViewInject(R.id.tv_img_count)
        private TextView imageCountView;

        @ViewInject(R.id.tv_publish_time2)
        public TextView publishTimeView;
        @ViewInject(R.id.tv_comment_count)
        private TextView commentCountView;
        @ViewInject(R.id.tv_like_count)
        private TextView likeCountView;
        @ViewInject(R.id.tv_section_name)
        public TextView sectionNameView;

        @ViewInject(R.id.fl_select)
        public FrameLayout selectLayout;
        @ViewInject(R.id.cl_content)
        public View contentView;
        @ViewInject(jiguang.chat.R.id.cb_select)
        public CheckBox selectCheckBox;

        /**
         * Each holder loads its own icon drawables because bind tints them in place to match the
         * theme.
         */
        private Drawable likedIcon, unlikedIcon, commentIcon;

        /**
         * Both targets are reused for every single-image load of this holder; they resize the
         * preview to the image's intrinsic shape.
         */
        private com.bumptech.glide.request.target.SimpleTarget<Drawable> singleImageTarget;
        private com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable> gifTarget;

        public PostViewHolder(View itemView) {
            super(itemView);
            // Field injection and the ViewClick binding must run before anything touches the views
            // below.
            ViewInjector.inject(this, itemView);


            likedIcon = context.getResources().getDrawable(R.mipmap.like_small_l);
            unlikedIcon = context.getResources().getDrawable(R.mipmap.like_small_d);
            commentIcon = context.getResources().getDrawable(R.mipmap.comment_small);

            // Receives the decoded still image, sizes the single preview from its intrinsic
            // dimensions, then shows it.
            singleImageTarget = new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    int width = resource.getIntrinsicWidth();
                    int height = resource.getIntrinsicHeight();
                    resizeSingleImage(width, height);
                    singleImageView.setImageDrawable(resource);
                }
            };

            // For GIFs this target only sizes the preview; bind sends a second request straight
            // into the ImageView to play the animation.
            gifTarget = new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, com.bumptech.glide.request.transition.Transition<? super com.bumptech.glide.load.resource.gif.GifDrawable> transition) {
                    int width = resource.getIntrinsicWidth();
                    int height = resource.getIntrinsicHeight();
                    resizeSingleImage(width, height);
                }
            };
        }

        /**
         * Each of these views is tagged with its post in bind, so the tag lookup below is valid
         * once the row has been bound.
         */
        @ViewClick(values = {R.id.cl_user_layout, R.id.tv_like_count, R.id.tv_section_name})
        private void onViewClick(View view) {
            PostModel postModel = (PostModel) view.getTag();
            switch (view.getId()) {
                case R.id.cl_user_layout:
                    Intent personalIntent = new Intent(context, PersonalCenterActivity.class);
                    personalIntent.putExtra("uid", postModel.userId);
                    context.startActivity(personalIntent);
                    break;
                // The like action is delegated to the click listener; nothing happens here if no
                // listener was set.
                case R.id.tv_like_count:
                    if (clickListener != null) {
                        clickListener.onPostClick(postModel);
                    }
                    break;
                case R.id.tv_section_name:
                    Intent intent = new Intent(context, ModuleDetailActivity.class);
                    intent.putExtra("moduleName", postModel.moduleName);
                    intent.putExtra("moduleId", postModel.moduleId);
                    context.startActivity(intent);
                    break;
            }
        }

        /**
         * Resets every view a recycled holder may have changed, then fills it from the post.
         * Pending local image paths are swapped in before the media branch reads imgList.
         */
        public void bind(final PostModel postModel) {
            avatarRequest.load(postModel.userIcon).into(userHeadView);

            nicknameView.setText(postModel.userNickname);
            // The same formatted time goes to two views because the layout has two time slots.
            publishTimeTextView.setText(DateUtils.formatSmartTime(postModel.publishTime));
            publishTimeView.setText(DateUtils.formatSmartTime(postModel.publishTime));
            moderatorView.setVisibility(postModel.isOwer ? View.VISIBLE : View.GONE);
            vipIcon.setVisibility(postModel.certification ? View.VISIBLE : View.GONE);
            sectionNameView.setText(postModel.moduleName);
            commentCountView.setText(" " + NumberFormatter.formatCompactCountPlus(postModel.commentNums));
            likeCountView.setText(" " + NumberFormatter.formatCompactCountPlus(postModel.likeNums));

            // Default state before the media branch: image area shown, single image hidden, grid
            // slots INVISIBLE so they keep their space, count and video hidden.
            imageLayout.setVisibility(View.VISIBLE);
            singleImageView.setVisibility(View.GONE);
            firstImageView.setVisibility(View.INVISIBLE);
            secondImageView.setVisibility(View.INVISIBLE);
            thirdImageView.setVisibility(View.INVISIBLE);
            imageCountView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            localizeImages(postModel);
            // A video post shows only its cover; any imgList is ignored in that case.
            if (postModel.video) {
                videoLayout.setVisibility(View.VISIBLE);
                thumbRequest.load(postModel.videoCoverShow).into(videoCoverView);
            } else {
                // The cases fall through on purpose. Four or more images set the "共N张" count, then
                // fill the third, second and first slots. For example, five images show the count
                // "共5张" plus the first three thumbnails.
                switch (postModel.imgList.size()) {
                    case 0:
                        imageLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        singleImageView.setVisibility(View.VISIBLE);
                        String image = postModel.imgList.get(0);
                        // Strings starting with "http" load as URLs; anything else is treated as a
                        // local file path, as produced by localizeImages.
                        if (image.startsWith("http")) {
                            // The extension test is case-insensitive because of the uppercase
                            // conversion. GIFs use two requests: one to the sizing target and one
                            // to the view for playback.
                            if (image.toUpperCase().endsWith(".GIF")) {
                                gifRequest.load(image).into(gifTarget);
                                gifRequest.load(image).into(singleImageView);
                            } else {
                                imageRequest.load(image).into(singleImageTarget);
                            }
                        } else {
                            if (image.toUpperCase().endsWith(".GIF")) {
                                gifRequest.load(new File(image)).into(gifTarget);
                                gifRequest.load(new File(image)).into(singleImageView);
                            } else {
                                imageRequest.load(new File(image)).into(singleImageTarget);
                            }
                        }
                        break;
                    default:
                        imageCountView.setVisibility(View.VISIBLE);
                        imageCountView.setText("共" + postModel.imgList.size() + "张");
                    case 3:
                        thirdImageView.setVisibility(View.VISIBLE);
                        loadImage(postModel.imgList.get(2), thirdImageView);
                    case 2:
                        firstImageView.setVisibility(View.VISIBLE);
                        secondImageView.setVisibility(View.VISIBLE);
                        loadImage(postModel.imgList.get(1), secondImageView);
                        loadImage(postModel.imgList.get(0), firstImageView);
                        break;
                }
            }

            // With a theme, the text, tag and moderator badge take theme colours and the badge
            // gets a rounded outline in the selected colour. Without a theme, only the icons are
            // tinted, from app colour resources.
            if (themeConfig != null) {
                nicknameView.setTextColor(themeConfig.mainTextColor);
                publishTimeTextView.setTextColor(themeConfig.otherTextColor);
                titleView.setTextColor(themeConfig.mainTextColor);
                sectionNameView.setTextColor(themeConfig.tabSelectColor);
                likeCountView.setTextColor(themeConfig.otherTextColor);
                commentCountView.setTextColor(themeConfig.otherTextColor);
                DrawableTintUtils.tint(unlikedIcon, themeConfig.otherTextColor);
                DrawableTintUtils.tint(likedIcon, themeConfig.tabSelectColor);
                DrawableTintUtils.tint(commentIcon, themeConfig.otherTextColor);
                moderatorView.setTextColor(themeConfig.tabSelectColor);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DensityUtils.dp2px(context, 3));
                drawable.setStroke(DensityUtils.dp2px(context, 1), themeConfig.tabSelectColor);
                moderatorView.setBackground(drawable);
            } else {
                DrawableTintUtils.tint(unlikedIcon, contentView.getResources().getColor(jiguang.chat.R.color.graytextcolor));
                DrawableTintUtils.tint(likedIcon, contentView.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                DrawableTintUtils.tint(commentIcon, contentView.getResources().getColor(jiguang.chat.R.color.graytextcolor));
            }
            // The like icon is chosen per post, so a recycled row never keeps the previous post's
            // like state.
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(postModel.isLikePost ? likedIcon : unlikedIcon, null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(commentIcon, null, null, null);
            titleView.setText(buildTitle(postModel.property, postModel.title));
            sectionNameView.setVisibility(selectable ? View.INVISIBLE : View.VISIBLE);

            // These tags are what onViewClick reads to find the post behind the tapped view.
            sectionNameView.setTag(postModel);
            userLayout.setTag(postModel);
            likeCountView.setTag(postModel);

            // New listeners are created on each bind so they capture the current post; image taps
            // do nothing in multi-select mode.
            singleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!multiSelectMode) {
                        openScreenShots(postModel.imgList, 0, singleImageView);
                    }
                }
            });

            firstImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!multiSelectMode) {
                        openScreenShots(postModel.imgList, 0, firstImageView);
                    }
                }
            });
            secondImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!multiSelectMode) {
                        openScreenShots(postModel.imgList, 1, secondImageView);
                    }
                }
            });
            thirdImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!multiSelectMode) {
                        openScreenShots(postModel.imgList, 2, thirdImageView);
                    }
                }
            });
        }

        /**
         * Grid thumbnails use the placeholder request without resizing, choosing URL or file by
         * the same "http" prefix rule as the single image.
         */
        private void loadImage(String image, ImageView imageView) {
            if (image.startsWith("http")) {
                thumbRequest.load(image).into(imageView);
            } else {
                thumbRequest.load(new File(image)).into(imageView);
            }
        }

        /**
         * For a post listed under "NewPostList" in PublicCache, each image is replaced by the file
         * with the same name in the app temp dir. For example, ".../a/b.jpg" becomes temp dir +
         * "/b.jpg". The model itself is changed, so later binds already see local paths, and
         * re-mapping them yields the same path.
         */
        private void localizeImages(PostModel postModel) {
            //如果为本地图片帖子，则将图片路径替换为本地路径
            List<String> newPostList = PublicCache.getInstance().get("NewPostList", new LinkedList<String>());
            if (newPostList.contains(postModel.postId)) {
                List<String> imgList = new ArrayList<>();
                for (String url : postModel.imgList) {
                    String fileName = url.substring(url.lastIndexOf("/"));
                    imgList.add(app.imageload.AppStorage.getTempDir(context).getAbsolutePath() + fileName);
                }
                postModel.imgList = imgList;
            }
        }

        /**
         * Landscape gets wide width and narrow height, portrait the reverse, and a square gets
         * narrow on both sides. For example, 800x600 gives 660x495 on the 1080px screen above.
         */
        private void resizeSingleImage(int width, int height) {
            int w, h;
            if (width > height) {
                w = wideImageSize;
                h = narrowImageSize;
            } else if (width < height) {
                w = narrowImageSize;
                h = wideImageSize;
            } else {
                w = narrowImageSize;
                h = narrowImageSize;
            }
            // The layout params are changed in place; the callers then set the drawable, which
            // lays the view out again.
            ViewGroup.LayoutParams params = singleImageView.getLayoutParams();
            params.width = w;
            params.height = h;
        }

        /**
         * Property 1 adds the "顶" tag, 2 adds "精", 3 adds both and 0 or any other value adds none.
         * Each tag puts one space in front of the title as a placeholder character.
         */
        private SpannableString buildTitle(int property, String title) {
            boolean top = false, good = false;
            switch (property) {
                case 0:
                    break;
                case 1:
                    top = true;
                    break;
                case 2:
                    good = true;
                    break;
                case 3:
                    top = true;
                    good = true;
                    break;
            }
            List<TagSpan> spans = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            if (top) {
                builder.append(" ");
                spans.add(new TagSpan(context, jiguang.chat.R.color.colorPrimary, "顶"));
            }
            if (good) {
                builder.append(" ");
                spans.add(new TagSpan(context, R.color.yellow, "精"));
            }
            builder.append(title);
            SpannableString spannableString = new SpannableString(builder.toString());
            // Tag i covers character i, so with property 3 the text is two spaces plus the title,
            // with "顶" over index 0 and "精" over index 1.
            for (int i = 0; i < spans.size(); i++) {
                spannableString.setSpan(spans.get(i), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        /**
         * Passes the list and start index through PublicCache under the keys ScreenShotsActivity
         * reads, then starts it with a shared-element transition named "screenshot". An empty list
         * or out-of-range index starts nothing.
         */
        private void openScreenShots(List<String> imgList, int position, ImageView imgView) {
            if (imgList != null && imgList.size() > 0 && position < imgList.size()) {
                PublicCache.getInstance().put("screenShotData", imgList);
                PublicCache.getInstance().put("screenShotPosotion", position);
                Intent intent = new Intent(context, ScreenShotsActivity.class);

                ContextCompat.startActivity(context, intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation((BaseActivity) context,
                                Pair.create(imgView, "screenshot")).toBundle());
            }
        }
    }
}
