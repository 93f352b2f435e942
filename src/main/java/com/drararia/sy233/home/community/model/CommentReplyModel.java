package com.drararia.sy233.home.community.model;

import java.io.Serializable;

/**
 * A reply under a comment. replyUserId, replyUserNickname and replyContent name the reply it
 * answers; they are empty for a reply to the comment itself.
 */
public class CommentReplyModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String replyId = "";

    public String userId = "";
    public String userNickname = "";
    public String userIcon = "";
    public boolean certification;
    public boolean isOwer;
    public boolean isAuthor;

    public String content = "";
    public long publishTime;
    public int likeNums;
    public boolean isLikeReply;

    public String replyUserId = "";
    public String replyUserNickname = "";
    public String replyContent = "";
}
