/*
 * Announcement entry with game name, id, title and icon, all defaulting to empty strings.
 */
package com.drararia.sy233.home.game.model;

public class HomeAnnouncement {
    public String gName = "";
    public String id = "";
    public String title = "";
    public String gIcon = "";
}
