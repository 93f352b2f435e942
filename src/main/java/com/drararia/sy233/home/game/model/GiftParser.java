/*
 * Wrapper whose gifts field receives a list of GiftModel records.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

public class GiftParser {
    public List<GiftModel> gifts;
}
