/*
 * Renders a list of news items as RecyclerView rows, choosing for each a video, three-picture,
 * single-picture or no-picture layout from its kind and cover count, with an optional game card
 * and selection checkbox. bindViewHolder records rows that carry a game in positionsById, and
 * notifyStatus later uses those records to refresh rows whose game id matches a status tag. While
 * intercept is on, taps toggle selection and go through applySelectMode, which redraws and tells
 * the SelectionChangeListener; otherwise taps open detail screens, passing the model through
 * PublicCache. Each video row's controller reports back through onVideoStateChanged.
 */
package information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.customview.VideoController;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.DateUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.OnPlayVideoListener;

import analytics.AnalyticsTracker;

import app.util.DensityUtils;
import app.util.Logger;

import app.comment.GameGridAdapter2;

import app.imageload.RequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.util.Pair;

public class InformationAdapter extends SectionAdapter implements StatusListener, OnPlayVideoListener {

	/**
	 * applySelectMode forces every item's isSelect to true for MODE_SELECT_ALL and to false for
	 * MODE_SELECT_NONE; MODE_DEFAULT or any other value, including the 0 set on a row tap, leaves
	 * the flags as they are.
	 */
	public static final int MODE_SELECT_ALL = 1;
	public static final int MODE_SELECT_NONE = 2;
	public static final int MODE_DEFAULT = 3;

	protected Context context;
	protected List<InformationModel> informations;
	protected RequestBuilder<Drawable> imageRequest;
	protected ThemeConfig theme;
	private SelectionChangeListener selectionListener;
	private RequestBuilder<Drawable> gameIconRequest;
	/**
	 * When true, rows show the checkbox column, taps toggle selection instead of navigating, and
	 * the flag is handed to every VideoController.
	 */
	private boolean intercept;
	private int selectMode;
	private boolean hideLastLine = false;
	private boolean gameMode;
	/**
	 * Keyed by the adapter index as a string, holding only rows whose model has a game; it is
	 * emptied only by applySelectMode.
	 */
	protected Map<String, SectionItem> positionsById;

	private int spacing;
	private int picWidth;
	private int picHeight;
	private int videoHeight;

	public InformationAdapter(Context context, List<InformationModel> informations, CustomRecycler recycler,
			boolean gameMode) {
		super(recycler);
		this.informations = informations;
		this.context = context;
		this.gameMode = gameMode;
		// Cover and video images use the colour-placeholder request, while game icons use the
		// default request.
		imageRequest = ImageLoader.getColorPlaceholderRequest(this.context);
		gameIconRequest = ImageLoader.getDefaultRequest(this.context);
		spacing = DensityUtils.dpToPx(this.context, 12.0F);
		// Three pictures share the screen width less 15dp margins on each side and two gaps; with
		// a 1080px screen at density 3 that is (1080 - 90 - 72) / 3 = 306px wide and 204px high at
		// 2:3.
		picWidth = (DensityUtils.screenWidth(context) - DensityUtils.dpToPx(this.context, 15.0F) * 2 - spacing * 2) / 3;
		picHeight = (int) (picWidth * 2.0f / 3.0f);
		// Video height is 16:9 of the content width, e.g. (1080 - 90) * 9 / 16 = 556.875,
		// truncated to 556px.
		videoHeight = (int) ((DensityUtils.screenWidth(context) - DensityUtils.dpToPx(this.context, 15.0F) * 2) * 9.0f
				/ 16.0f);
		positionsById = new HashMap<>();
	}

	public InformationAdapter(Context context, List<InformationModel> informations, CustomRecycler recycler) {
		this(context, informations, recycler, false);
	}

	public void setSelectionListener(SelectionChangeListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	public void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
	}

	public void setTheme(ThemeConfig theme) {
		this.theme = theme;
		if (theme != null) {
			// Also recolours the text of the recycler's progress-holder alert so it matches the
			// theme.
			recycler.getOnProgressHolder().alertView.setTextColor(theme.mainTextColor);
		}
		notifyDataSetChanged();
	}

	public void setInformations(List<InformationModel> informations) {
		this.informations = informations;
		notifyDataSetChanged();
	}

	public void setHideLastLine(boolean hideLastLine) {
		this.hideLastLine = hideLastLine;
	}

	// Video controller callback: refreshes the item at the position if it holds a video
	@Override
	public void onVideoStateChanged(boolean state, final int position) {
		// The position is resolved through getItem to a row, and any failure such as an
		// out-of-range index is caught and only logged.
		try {
			SectionItem item = getItem(position);
			final InformationModel information = informations.get(item.row);
			// True only when kind is "0" and the model has a non-empty videoPath.
			final boolean isPlay = !information.kind.equals("0") || TextUtils.isEmpty(information.videoPath)
					? false : true;
			// The recycler flag is set whether or not the row is refreshed.
			information.recycler = true;
			if (isPlay) {
				// Posting defers the refresh to the next frame instead of changing the item from
				// inside the player callback.
				recycler.post(new Runnable() {
					@Override
					public void run() {
						notifyItemChanged(position, "");
					}
				});
			}
		} catch (Exception e) {
			Logger.log("NULL");
		}
	}

	/**
	 * Releasing the shared player only when this holder's player is playing stops playback once a
	 * video row scrolls off and its view is reused.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		Logger.log("onViewRecycled");
		if (holder instanceof InformationViewHolder) {
			InformationViewHolder informationViewHolder = (InformationViewHolder) holder;
			if (informationViewHolder.videoPlayer != null && informationViewHolder.videoPlayer.isPlaying()) {
				NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
			}
		}
	}

	@Override
	public void notifyStatus(String tag, int state) {
		// Checks every recorded row, so a game shown in several rows refreshes each one; the
		// payload is the tag followed by the row number.
		for (String key : positionsById.keySet()) {
			SectionItem section = positionsById.get(key);
			if (section.tag.equals(tag)) {
				notifyItemChanged(indexOfItem(section), tag + section.row);
			}
		}
	}

	@Override
	public int getRowCount(int position) {
		// The position is ignored, so one list of rows fills the section.
		return informations == null ? 0 : informations.size();
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return new InformationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_information_style, parent,
				false));
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem item) {
		InformationViewHolder holder = (InformationViewHolder) viewHolder;
		InformationModel information = informations.get(item.row);
		if (information.games != null) {
			// The adapter index and the game id are stored here so notifyStatus can find this row
			// from a status tag.
			int index = indexOfItem(item);
			item.tag = information.games.gameId;
			positionsById.put("" + index, item);
		}
		holder.titleText.setText(information.title);
		holder.timeText.setText(DateUtils.formatMonthDashDay(information.publishDate));
		holder.informNameText.setText(information.informName);
		// Kind "0" selects the video layout regardless of any cover pictures.
		if ("0".equals(information.kind)) {
			holder.setLayoutType(InformationViewHolder.VIDEO_LAYOUT);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.videoPlayer.getLayoutParams();
			layoutParams.height = videoHeight;
			holder.videoPlayer.setLayoutParams(layoutParams);

			// The reused player is released and paused while recycler is held true, and the flag
			// is cleared before the new controller is attached.
			information.recycler = true;
			holder.videoPlayer.release();
			holder.videoPlayer.pause();
			information.recycler = false;
			// A fresh controller is built on every bind; bindPosition registers this adapter as
			// its OnPlayVideoListener with the row number.
			VideoController videoController = new VideoController(context);
			videoController.setCompleBg(R.drawable.bg_radius_trans);
			String videoSize = FileUtils.formatSize(information.videoSize);
			videoController.setVideoSize(videoSize + "");
			if ((information.videoDuration != 0)) {
				videoController.setLength(information.videoDuration);
			}
			videoController.setStartVisible(View.VISIBLE);
			videoController.setIntercept(intercept);
			videoController.bindPosition(this, item.row);
			holder.videoPlayer.setContainerColor(Color.WHITE);
			// The context must be an AppCompatActivity or this cast throws.
			holder.videoPlayer.setActivity((AppCompatActivity) context);
			holder.videoPlayer.setController(videoController);
			holder.videoPlayer.setUp(information.videoPath);
			imageRequest.load(information.videoIcon).into(videoController.getCoverTarget());
		} else if (information.coverPicturePath != null && information.coverPicturePath.size() >= 3) {
			holder.setLayoutType(InformationViewHolder.THREE_PIC_LAYOUT);
			// Holders are reused, so picture views from an earlier bind are removed before new
			// ones are added.
			holder.threePicLayout.removeAllViews();
			// Every path in the list gets a view, so four paths give four images; only the first
			// two get a right margin.
			for (int i = 0; i < information.coverPicturePath.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picHeight);
				if (i < 2) {
					layoutParams.setMargins(0, 0, spacing, 0);
				}
				imageView.setLayoutParams(layoutParams);
				imageRequest.load(information.coverPicturePath.get(i)).into(imageView);
				holder.threePicLayout.addView(imageView);
			}
		} else if (information.coverPicturePath != null && information.coverPicturePath.size() < 3
				&& information.coverPicturePath.size() > 0) {
			holder.setLayoutType(InformationViewHolder.SINGLE_PIC_LAYOUT);
			imageRequest.load(information.coverPicturePath.get(0)).into(holder.singlePicView);
		} else {
			holder.setLayoutType(InformationViewHolder.NONE_LAYOUT);
		}

		if (information.games != null) {
			holder.bindGame(information.games);
		}
		// The game card appears only in game mode with a game, and the type row appears only
		// outside game mode.
		holder.gameLayout.setVisibility(gameMode && information.games != null ? View.VISIBLE : View.GONE);
		holder.informTypeLayout.setVisibility(gameMode ? View.GONE : View.VISIBLE);
		// The tap handler reads the model back from the view tag, so these three tags must be set
		// on every bind.
		holder.downloadButton.setTag(information);
		holder.gameLayout.setTag(information);
		holder.informLayout.setTag(information);
		if (intercept) {
			holder.selectLayout.setVisibility(View.VISIBLE);
			// A negative scroll shifts the content right by 35dp to reveal the checkbox column.
			holder.contentLayout.scrollTo(-DensityUtils.dpToPx(context, 35.0F), 0);
		} else {
			holder.selectLayout.setVisibility(View.GONE);
			holder.contentLayout.scrollTo(0, 0);
		}
		holder.selectCheckBox.setChecked(information.isSelect);
		if (theme != null) {
			// Colour 0 is fully transparent, letting the themed background show through.
			holder.itemView.setBackgroundColor(0);
			holder.titleText.setTextColor(theme.mainTextColor);
			holder.timeText.setTextColor(theme.otherTextColor);

		}
		// With hideLastLine set, only the final row drops its divider.
		if (hideLastLine && (informations.size() - 1 == item.row)) {
			holder.dividerLine.setVisibility(View.GONE);
		} else {
			holder.dividerLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The icon's bounds must be set from its minimum size because setCompoundDrawables draws a
	 * drawable at its given bounds.
	 */
	private void setTextWithIcon(TextView textView, String text, @DrawableRes int iconId) {
		textView.setText(text);
		Drawable icon = context.getResources().getDrawable(iconId);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		textView.setCompoundDrawables(icon, null, null, null);
	}

	public void applySelectMode() {
		// Clearing the records before the full redraw lets bindViewHolder rebuild them from the
		// new bindings.
		positionsById.clear();
		if (informations != null) {
			if (selectMode == MODE_SELECT_ALL) {
				for (InformationModel information : informations) {
					information.isSelect = true;
				}
			} else if (selectMode == MODE_SELECT_NONE) {
				for (InformationModel information : informations) {
					information.isSelect = false;
				}
			}
			// The listener is told even when the mode leaves flags untouched, as after a single
			// row tap.
			if (selectionListener != null) {
				selectionListener.onSelectionChanged();
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(int position) {
		// Each model is reported once; isStatistics blocks repeats, and -1 or out-of-range
		// positions are ignored.
		if (position != -1 && position < informations.size()) {
			InformationModel model = informations.get(position);
			if (!model.isStatistics) {
				reportInformView(model.informId);
				model.isStatistics = true;
			}
		}
	}

	private void reportInformView(String informId) {
		// Sends the item id as the only event parameter through AnalyticsTracker.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("informId", informId);
		AnalyticsTracker.trackEventWithParams(context, "", eventParams);
	}

	/**
	 * Fields are filled by ViewInjector from the ViewInject annotations, and the ViewClick method
	 * receives taps on the game card, item body and download button.
	 */
	public class InformationViewHolder extends RecyclerView.ViewHolder {

		public static final int NONE_LAYOUT = -1;
		public static final int SINGLE_PIC_LAYOUT = 1;
		public static final int THREE_PIC_LAYOUT = 2;
		public static final int VIDEO_LAYOUT = 3;

		@ViewInject(R.id.video_player)
		private NiceVideoPlayer videoPlayer;
		@ViewInject(R.id.ll_three_pic)
		public LinearLayout threePicLayout;
		@ViewInject(R.id.iv_signle)
		public ImageView singlePicView;

		@ViewInject(R.id.ll_content)
		public View contentLayout;
		@ViewInject(jiguang.chat.R.id.tv_title)
		public TextView titleText;
		@ViewInject(R.id.tv_time)
		public TextView timeText;
		@ViewInject(R.id.rl_information_type)
		private RelativeLayout informTypeLayout;
		@ViewInject(R.id.cl_game_layout)
		private ConstraintLayout gameLayout;
		@ViewInject(R.id.rl_information_layout)
		private RelativeLayout informLayout;
		@ViewInject(R.id.tv_inform_name)
		public TextView informNameText;
		@ViewInject(R.id.line)
		public View dividerLine;

		@ViewInject(R.id.iv_game_icon)
		private ImageView gameIconView;
		@ViewInject(cn.sy233.pay.R.id.tv_game_name)
		private TextView gameNameText;
		@ViewInject(R.id.tv_discount)
		private TextView discountText;
		@ViewInject(R.id.tv_size_and_downcount)
		private TextView sizeAndCountText;

		@ViewInject(R.id.bt_download)
		private TextView downloadButton;
		@ViewInject(cn.sy233.pay.R.id.pb_progress)
		private ProgressBar progressBar;

		@ViewInject(R.id.fl_select)
		public FrameLayout selectLayout;
		@ViewInject(jiguang.chat.R.id.cb_select)
		public CheckBox selectCheckBox;

		public InformationViewHolder(View itemView) {
			super(itemView);
			ViewInjector.inject(this, itemView);
		}

		@ViewClick(values = { R.id.cl_game_layout, R.id.rl_information_layout, R.id.bt_download })
		private void onItemClick(View view) {
			InformationModel information = (InformationModel) view.getTag();
			// A tap toggles only the tapped item; selectMode is set to 0 first so applySelectMode
			// keeps every flag and just redraws and notifies.
			if (intercept) {
				selectMode = 0;
				information.isSelect = !information.isSelect;
				applySelectMode();
			} else {
				switch (view.getId()) {
				case R.id.rl_information_layout:
					// Detail screens receive the model through PublicCache under a fixed key, not
					// through intent extras.
					PublicCache.getInstance().put("InformationDetail", information);
					if (information.kind.equals("0")) {
						Intent intent = new Intent(context, InformationVideoDetailActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, InformationDetailActivity.class);
						context.startActivity(intent);
					}
					break;
				case R.id.cl_game_layout:
					PublicCache.getInstance().put("DetailGameInfo", information.games);
					// A game with status 5 opens the reservation screen; any other status opens
					// the game detail screen.
					Intent intent = new Intent(context,
							information.games.gameStatus == 5 ? ReservationDetailActivity.class
									: GameDetailActivityNew.class);
					// The game icon is shared with the next screen under the transition name
					// "shareAnim", which needs the context to be an Activity.
					ContextCompat.startActivity(context, intent,
							ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
									Pair.create(gameIconView, "shareAnim")).toBundle());
					break;
				case R.id.bt_download:
					GameButtonHelper.onButtonClick(context, information.games, "");
					break;
				}
			}
		}

		public void bindGame(GameInfo game) {
			gameIconRequest.load(game.gameIcon).into(gameIconView);
			gameNameText.setText(game.gameName);
			discountText.setText(game.gameDiscount);
			// The discount label is hidden when the discount string is all digits, then
			// GameButtonHelper may rewrite it.
			discountText.setVisibility(TextUtils.isDigitsOnly(game.gameDiscount) ? View.GONE : View.VISIBLE);
			GameButtonHelper.setDiscountText(discountText, discountText, game, 4);
			GameButtonHelper.updateStateViews(context, game, downloadButton, progressBar, null, null);

			// The download button and progress bar are updated by both GameButtonHelper and
			// GameGridAdapter2, in that order.
			GameGridAdapter2.applyDownloadState(context, game, progressBar, downloadButton);

			// A score of exactly 0 and a size of 0 are each omitted; a score of 8.5 with size 0
			// gives only the coloured "8.5分".
			sizeAndCountText.setText(Html.fromHtml(

					(Double.compare(game.gameScore, 0.0) == 0 ? "" : "<font color='#ffac61'>" + game.gameScore + "分</font>")
							+ (game.gameSize == 0 ? "" : " | " + FileUtils.formatSize(game.gameSize))
			));
		}

		/**
		 * NONE_LAYOUT matches none of the checks, so all three media views are hidden.
		 */
		public void setLayoutType(int type) {
			videoPlayer.setVisibility(type == VIDEO_LAYOUT ? View.VISIBLE : View.GONE);
			threePicLayout.setVisibility(type == THREE_PIC_LAYOUT ? View.VISIBLE : View.GONE);
			singlePicView.setVisibility(type == SINGLE_PIC_LAYOUT ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Called by applySelectMode after the selection flags change, before the list redraws.
	 */
	public interface SelectionChangeListener {
		void onSelectionChanged();
	}
}
