/*
 * Game record mapped to the xUtils table gameinfo, with gameId as the id column; fields without
 * @Column, such as the paging flags and the lists, are not stored in the table. Several JSON-text
 * columns are turned into objects on demand. convertScreenshot, convertTaglist, convertTopTags and
 * convertTheme each parse one string field, store the result in its matching field and return it,
 * falling back to an empty list or null when parsing throws. equals identifies a game by package
 * and id, while getTarget and getId hand gameName and gameId to the pinyin index and recycler
 * adapter base types.
 */
package com.drararia.sy233.home.game.model;

import android.text.TextUtils;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.welfare.model.CouponModel;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.http.JsonParser;

import org.json.JSONArray;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 游戏信息数据模型
 *
 */
@Table(name = "gameinfo")
public class GameInfo extends BaseIndexPinyinBean implements BaseRecyclerAdapter.IdProvider,
		Serializable {
	/**
	 * Fixed so that instances serialized earlier still deserialize; changing it makes them
	 * unreadable.
	 */
	static final long serialVersionUID = 268374533L;

	public String position = "";

	@Column(name = "gameType")
	public String gameType = "";
	@Column(name = "gameLang")
	public String gameLang = "";//语言类型
	/**
	 * Primary key column of the gameinfo table.
	 */
	@Column(isId = true, name = "gameId")
	public String gameId = "";
	@Column(name = "moduleId")
	public String moduleId = "";

	@Column(name = "startDate")
	public long startDate;//开始时间

	@Column(name = "endDate")
	public long endDate;//结束时间

	@Column(name = "gameLevel")
	public int gameLevel;//游戏等级

	@Column(name = "lastLoginTime")
	public long lastLoginTime;
	@Column(name = "state")
	public int state;

	@Column(name = "standAlone")
	public int standAlone;//单机/网游

	@Column(name = "gameStatus")
	public int gameStatus;//游戏状态

	@Column(name = "screenshot")
	public String screenshot = "";
	@Column(name = "downloadUrl")
	public String downloadUrl = "";
	@Column(name = "gameDiscount")
	public String gameDiscount = "";
	@Column(name = "limitDiscount")
	public String limitDiscount = "";
	@Column(name = "gameName")
	public String gameName = "";
	@Column(name = "gameDescShort")
	public String gameDescShort = "";
	@Column(name = "videoSize")
	public int videoSize;
	@Column(name = "downloadCounts")
	public int downloadCounts;
	@Column(name = "medium")
	public String medium = "";
	@Column(name = "gameVersion")
	public String gameVersion = "";
	@Column(name = "gameSize")
	public int gameSize;
	/**
	 * Stored in a column named userIcon even though the field is gameIcon, so queries must use the
	 * column name.
	 */
	@Column(name = "userIcon")
	public String gameIcon = "";
	@Column(name = "played")
	public String played = "";
	@Column(name = "gameScore")
	public double gameScore;
	@Column(name = "gamePackage")
	public String gamePackage = "";
	@Column(name = "shareUrl")
	public String shareUrl;
	@Column(name = "isVideo")
	public boolean isVideo;
	@Column(name = "videoDuration")
	public int videoDuration;
	@Column(name = "gameTypeName")
	public String gameTypeName = "";
	@Column(name = "gameDesc")
	public String gameDesc = "";
	@Column(name = "gameSystem")
	public String gameSystem = "";
	@Column(name = "versionCode")
	public int versionCode;//游戏版本号
	@Column(name = "appKey")
	public String appKey = "";
	@Column(name = "cpName")
	public String cpName = "";
	@Column(name = "md5")
	public String md5 = "";
	@Column(name = "topTag") public String topTag = "";//标签
	@Column(name = "tagList") public String tagList = "";//标签
	@Column(name = "gameCoverImg") public String gameCoverImg = "";//游戏封面图
	@Column(name = "gameBannerVideo") public String gameBannerVideo = "";//视频地址
	@Column(name = "style") public String style = "";//样式
	@Column(name = "reservation") public boolean reservation = false;//是否预约游戏
	public String gameBanner = "";
	@Column(name = "updateTime") public long updateTime ;//更新时间
	@Column(name = "uploadingTime") public long uploadingTime;//上架或上传时间
	@Column(name = "uploadingTimeStr") public String uploadingTimeStr;//上架或上传时间

	@Column(name = "commentAmount") public int commentAmount;//评论数量
	@Column(name = "giftAmount") public int giftAmount;//礼包数量
	@Column(name = "couponAmount") public int couponAmount;//优惠券数量
	@Column(name = "couponAmount") public int rebateAmount;//返利数量
	@Column(name = "serviceAmount") public int serviceAmount;//客服数量
	@Column(name = "playingCounts") public int playingCounts;//在玩人数
	public int gameDiscountValue;//游戏折扣值
	@Column(name = "transactionAmount") public int transactionAmount;//交易数量
	@Column(name = "informationAmount") public int informationAmount;//攻略数量
	@Column(name = "communityAmount") public int communityAmount;//社区数量

	public boolean recycler;

	public boolean isHide = false;

	public SyGroupInfo groupChat;//游戏群

	public boolean followState;

	public int pageTotal;//页面总数量
	public int pageCurrent;//当前页码数

	public int onsaleNum;
	public int reservationTotal;//预约总人数

	public DownloadInfo downloadInfo;//下载相关信息类
	public GameTag tags;

	/**
	 * All list fields start as shared immutable empty lists; reading them works, but adding throws
	 * UnsupportedOperationException until a new list is assigned.
	 */
	public List<GameInfo> relatedGameList = Collections.emptyList();
	public List<GiftModel> gifts = Collections.emptyList();//礼包列表
	public List<CouponModel> couponList = Collections.emptyList();//优惠券列表
	public List<RebateModel> rebateList = Collections.emptyList();//返利列表
	public List<GameNewServerModel> services = Collections.emptyList();//新开服务器列表
	public List<InformationModel> informItemList = Collections.emptyList();//游戏资讯
	public List<SyGroupInfo> groupInfos = Collections.emptyList();
	public List<String> screenshots = Collections.emptyList();
	public List<GameTag> taglist = Collections.emptyList();
	public List<TopTag> topTags = Collections.emptyList();
	public ThemeConfig themeConfig;

	public String imagePath = "";

	public List<User> usrPlayList= Collections.emptyList();//玩过此游戏的用户
	public List<User> userAppointmentList= Collections.emptyList();//预约此游戏的用户
	public List<GameInfo> gamesList = Collections.emptyList();

	public boolean pageNext;//是否有下一页

	public boolean isSelect;

	/**
	 * 将截图JSON字符串解析为列表
	 */
	public List<String> convertScreenshot(){
		// A fresh list replaces the previous screenshots on every call, so repeated calls do not
		// duplicate entries.
		screenshots = new ArrayList<>();
		try {
			// screenshot must hold a JSON array of strings. Blank entries are skipped, so
			// ["a.png",""] yields a one-item list, and text that the JSONArray constructor rejects
			// leaves the list empty.
			JSONArray jsonArray = new JSONArray(screenshot);
			for (int i = 0; i < jsonArray.length(); i++){
				String imgUrl = jsonArray.optString(i);
				if (!TextUtils.isEmpty(imgUrl)){
					screenshots.add(imgUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenshots;
	}

	public List<GameTag> convertTaglist(){
		try{
			// Any exception from parsing tagList leaves a new empty list in place of the previous
			// value.
			taglist = JsonParser.parseList(tagList, GameTag.class);
		}catch (Exception e){
			taglist = new ArrayList<>();
		}

		return taglist;
	}
	public List<TopTag> convertTopTags(){
		try{
			// Same fallback as convertTaglist, applied to the topTag text.
			topTags = JsonParser.parseList(topTag, TopTag.class);
		}catch (Exception e){
			topTags = new ArrayList<>();
		}
		return topTags;
	}

	public ThemeConfig convertTheme(){
		try{
			themeConfig = JsonParser.parseObject(style, ThemeConfig.class);
			// If parseObject returns null, this call throws and the catch sets the result to null.
			themeConfig.convert();
			// A theme without blurImg counts as no theme, so callers get null unless parsing
			// succeeds and blurImg is non-empty.
			if (TextUtils.isEmpty(themeConfig.blurImg)){
				themeConfig = null;
			}
		}catch (Exception e){
			themeConfig = null;
		}

		return themeConfig;
	}

	/**
	 * 按包名和游戏id比较
	 */
	@Override
	public boolean equals(Object o) {
		// Two records match only when both gamePackage and gameId are equal; the name, version and
		// every other field are ignored.
		return ((GameInfo)o).gamePackage.equals(this.gamePackage) && ((GameInfo)o).gameId.equals(this.gameId);
	}

	@Override
	public String getTarget() {
		// gameName is the text handed to the pinyin index base class.
		return gameName;
	}
	@Override
	public String getId() {
		// gameId doubles as the recycler adapter's item id.
		return gameId;
	}

	public static class TopTag implements Serializable{ // 标签
		public String name = "";
		public String color = "";
	}

	public static class GameTag  implements Serializable {
		// 标签类型
		public int tagType;
		public String tagId = "";
		public String tagName = "";

		@Override
		public boolean equals(Object o) {
			super.equals(o);
			// Tags match by tagId alone; tagType and tagName are ignored.
			return tagId.equals(((GameTag)o).tagId);
		}
	}

	/**
	 * Player entry used by usrPlayList and userAppointmentList.
	 */
	public static class User {
		public String nickname = "";
		public String userId = "";
		public String userIcon = "";
		public boolean certification;//实名认证标识
	}
	public static class QQGroupModel{
		public String qqKey;
		public String qqName;
		public String qqNumber;
	}

}
