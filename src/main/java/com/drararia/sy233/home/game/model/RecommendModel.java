/*
 * Serializable home-feed section. style picks the layout through the STYLE_* and *_TYPE constants.
 * One of several lists holds the section's content: games, topics, comments, goods or new servers.
 * isEmpty reports whether any of these lists has an item.
 */
package com.drararia.sy233.home.game.model;

import com.drararia.sy233.home.find.model.NewServerModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RecommendModel implements Serializable {

    /**
     * Layout codes for style. The gaps at 3, 5 to 10 and 15 are not used by this class.
     */
    public static final int STYLE_SINGLE = 1;
    public static final int STYLE_H_LIST = 2;
    public static final int STYLE_V_LIST = 4;
    //每日推荐
    public static final int STYLE_DAY_RECOMMEND = 11;
    //新游开测
    public static final int STYLE_NEW_GAME = 12;
    //热门游戏评论
    public static final int STYLE_COMMENT = 13;
    //游戏预约
    public static final int STYLE_RESERVATION = 14;
    //顶级专题
    public static final int STYLE_TOP_NEW = 16;
    //最新交易
    public static final int STYLE_TRANSACTION = 17;
    //主题榜
    public static final int STYLE_TOPIC = 18;
    //最新折扣
    public static final int DISCOUNT_TYPE = 19;
    //最新开服
    public static final int SERVICE_TYPE = 20;
    public static final int STYLE_SPECIAL_CODE = 30;

    public String label = "";
    public String type = "";
    public int style;
    /**
     * Each list defaults to an immutable empty list, so isEmpty works without null checks but
     * direct adds throw.
     */
    public List<GameInfo> itemList = Collections.emptyList();
    public List<GameTopic> topicList = Collections.emptyList();
    public List<GameCommentModel> commentList = Collections.emptyList();
    public List<GoodModel> goodsList = Collections.emptyList();
    public List<NewServerModel> serviceList = Collections.emptyList();
    //热门专题顶级id
    public String id;
    //开始日期
    public long startDate;
    //结束日期
    public long endDate;

    /**
     * Returns true only when all five lists are null or size zero. For example, a section whose
     * only content is one goodsList entry returns false. label, type and the dates are not
     * considered.
     */
    public boolean isEmpty() {
        return (itemList == null || itemList.size() == 0) &&
                (commentList == null || commentList.size() == 0) &&
                (topicList == null || topicList.size() == 0)
                && (goodsList == null || goodsList.size() == 0)
                && (serviceList == null || serviceList.size() == 0);
    }

}
