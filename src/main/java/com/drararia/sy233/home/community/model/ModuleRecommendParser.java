package com.drararia.sy233.home.community.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of the recommended sections page, all in one reply.
 */
public class ModuleRecommendParser {
    public List<ModuleRecommendModel> itemList = new ArrayList<>();
}
