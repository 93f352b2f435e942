/*
 * Wrapper for a list of HomeNoticeModel entries.
 */
package com.drararia.sy233.home.game.model;

import java.util.Collections;
import java.util.List;

public class HomeNoticeParser {
    /**
     * Defaults to an immutable empty list, so reading an unpopulated parser is safe, but adding to
     * it throws.
     */
    public List<HomeNoticeModel> resultList = Collections.emptyList();
}
