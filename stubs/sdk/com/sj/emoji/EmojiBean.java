// Stand-in for sj-emoji's EmojiBean (com.sj.emoji, the emoji set of XhsEmoticonsKeyboard; not served
// by any registry): one emoji, its text and the drawable shown for it (0 when there is none).
package com.sj.emoji;

public class EmojiBean {
    public int icon;
    public String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }
}
