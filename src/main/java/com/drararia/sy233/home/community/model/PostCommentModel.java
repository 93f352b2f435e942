package com.drararia.sy233.home.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment (floor) of a post. replyList carries the first replies shown under it in the post
 * detail; replyNums counts them all. video tells which detail screen shows the comment's post.
 */
public class PostCommentModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String commentId = "";
    public String postId = "";
    public String moduleId = "";
    public boolean video;

    public String userId = "";
    public String userNickname = "";
    public String userIcon = "";
    public boolean certification;
    public boolean isOwer;
    public boolean isAuthor;

    public String content = "";
    public int floor;
    public long publishTime;
    public int likeNums;
    public boolean isLikeComment;
    public int replyNums;
    public List<CommentReplyModel> replyList = new ArrayList<>();
}
