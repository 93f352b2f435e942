/*
 * Image path paired with an integer sort key.
 */
package com.drararia.sy233.home.game.model;

public class Icons {
    public String imagePath = "";
    public int sort;
}
