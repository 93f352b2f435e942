package com.drararia.sy233.home.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of posts. recommendModuleList (modules to recommend above the square's list) comes
 * only with the recommended posts.
 */
public class PostModelParser {
    public List<PostModel> itemList = new ArrayList<>();
    public boolean pageNext;
    public List<ModuleModel> recommendModuleList = new ArrayList<>();
}
