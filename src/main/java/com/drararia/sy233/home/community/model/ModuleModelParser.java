package com.drararia.sy233.home.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of sections (followed sections, or the sections of one partition).
 */
public class ModuleModelParser {
    public List<ModuleModel> itemList = new ArrayList<>();
    public boolean pageNext;
}
