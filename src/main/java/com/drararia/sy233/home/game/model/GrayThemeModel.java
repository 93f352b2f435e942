/*
 * Carries an on/off flag, false by default, with two long date bounds.
 */
package com.drararia.sy233.home.game.model;

public class GrayThemeModel {
    public boolean flag = false;
    public long startDate;
    public long endDate;
}
