package com.drararia.sy233.home.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A community section (module). owerList holds the moderators' avatars; topPostList the posts
 * pinned at the top of the section's page (both only in the section header).
 */
public class ModuleModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String moduleId = "";
    public String moduleName = "";
    public String moduleLogo = "";
    public int postNums;
    public boolean isFollowModule;
    public String gameId = "";
    public List<String> owerList = new ArrayList<>();
    public List<PostModel> topPostList = new ArrayList<>();
}
