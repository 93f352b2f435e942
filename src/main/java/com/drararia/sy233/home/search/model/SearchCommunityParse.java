/*
 * Holds community search results. The module and post lists start as the immutable empty list, and
 * their total counts default to zero.
 */
package com.drararia.sy233.home.search.model;

import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;

import java.util.Collections;
import java.util.List;

public class SearchCommunityParse {
    public List<ModuleModel> searchModuleList = Collections.EMPTY_LIST;
    public List<PostModel> searchPostList = Collections.EMPTY_LIST;
    public int totalModuleNums;
    public int totalPostNums;
}
