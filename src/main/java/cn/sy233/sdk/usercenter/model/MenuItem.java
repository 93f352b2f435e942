package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * An entry of the in-game user centre's menu. The SDK's own entries (isorgmenu) show an icon of
 * its resources named by iconpath; the server's entries show a picture from iconpath and open url.
 * Entries are ordered by sort; isnew puts a red dot on one.
 */
public class MenuItem implements Serializable {
    static final long serialVersionUID = 1L;

    public String name = "";
    public String url = "";
    public boolean isorgmenu;
    public String iconpath = "";
    public String description = "";
    public int id;
    public int sort;
    public boolean isnew;

    public MenuItem() {
    }

    public MenuItem(String name, String url, boolean isorgmenu, String iconpath, String description, int id,
            int sort, boolean isnew) {
        this.name = name;
        this.url = url;
        this.isorgmenu = isorgmenu;
        this.iconpath = iconpath;
        this.description = description;
        this.id = id;
        this.sort = sort;
        this.isnew = isnew;
    }
}
