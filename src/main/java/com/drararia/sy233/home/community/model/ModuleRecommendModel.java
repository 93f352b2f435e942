package com.drararia.sy233.home.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the recommended sections page. style 0 shows moduleList as a horizontal row (its
 * "more" opens the followed sections), style 1 as a grid (its "more" opens all sections on the
 * partition page given by type, "0" or "1").
 */
public class ModuleRecommendModel {
    public String label = "";
    public int style;
    public String type = "";
    public List<ModuleModel> moduleList = new ArrayList<>();
}
