package com.drararia.sy233.home.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a post's comments.
 */
public class PostCommentParser {
    public List<PostCommentModel> itemList = new ArrayList<>();
    public boolean pageNext;
}
