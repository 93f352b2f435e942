package com.drararia.sy233.home.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One community post, as the post lists and the post detail send it (fastjson fills the public
 * fields by name). property: 0 plain, 1 top, 2 essence, 3 both. followStatus: 0 when the current
 * user does not follow the author. The comment lists and the paging fields below them are kept
 * by the video screens only and never come from the server.
 */
public class PostModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String postId = "";
    public String moduleId = "";
    public String moduleName = "";
    public String moduleLogo = "";
    /**
     * Post count of the post's module.
     */
    public int postNums;
    public String gameId = "";

    public String userId = "";
    public String userNickname = "";
    public String userIcon = "";
    public boolean certification;
    public boolean isOwer;
    public int followStatus;
    public boolean isSelf;

    public String title = "";
    /**
     * Rich text of the post (HTML).
     */
    public String content = "";
    public int property;
    public long publishTime;
    public List<String> imgList = new ArrayList<>();
    public String shareUrl = "";

    public int commentNums;
    public int likeNums;
    public int collectionNums;
    public int viewNums;
    public boolean isLikePost;
    public boolean isCollectPost;

    public boolean video;
    public String videoUrl = "";
    public String videoCover = "";
    public String videoCoverShow = "";
    public int videoWidth;
    public int videoHeight;

    /**
     * Selected in the multi-select mode of the collected posts list.
     */
    public boolean isSelect;

    public List<PostCommentModel> postCommentList = new ArrayList<>();
    public List<PostCommentModel> danmakuCommentList = new ArrayList<>();
    public int commentPage = 1;
    public boolean finalPage;
    public boolean loadingFlag;

    /**
     * Copies the post's own values from a freshly loaded copy of the same post, keeping this
     * object's comment lists and paging state (adapters hold those lists).
     */
    public void addValues(PostModel post) {
        if (post == null) {
            return;
        }
        postId = post.postId;
        moduleId = post.moduleId;
        moduleName = post.moduleName;
        moduleLogo = post.moduleLogo;
        postNums = post.postNums;
        gameId = post.gameId;
        userId = post.userId;
        userNickname = post.userNickname;
        userIcon = post.userIcon;
        certification = post.certification;
        isOwer = post.isOwer;
        followStatus = post.followStatus;
        isSelf = post.isSelf;
        title = post.title;
        content = post.content;
        property = post.property;
        publishTime = post.publishTime;
        imgList = post.imgList;
        shareUrl = post.shareUrl;
        commentNums = post.commentNums;
        likeNums = post.likeNums;
        collectionNums = post.collectionNums;
        viewNums = post.viewNums;
        isLikePost = post.isLikePost;
        isCollectPost = post.isCollectPost;
        video = post.video;
        videoUrl = post.videoUrl;
        videoCover = post.videoCover;
        videoCoverShow = post.videoCoverShow;
        videoWidth = post.videoWidth;
        videoHeight = post.videoHeight;
    }
}
