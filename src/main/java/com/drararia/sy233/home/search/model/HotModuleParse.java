/*
 * Holds parsed hot modules; the list starts as the shared immutable empty list rather than null.
 */
package com.drararia.sy233.home.search.model;

import com.drararia.sy233.home.community.model.ModuleModel;

import java.util.Collections;
import java.util.List;

public class HotModuleParse {
    public List<ModuleModel> hotModuleList = Collections.EMPTY_LIST;
}
