package com.drararia.sy233.home.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the replies to a comment.
 */
public class CommentReplyParser {
    public List<CommentReplyModel> itemList = new ArrayList<>();
    public boolean pageNext;
}
