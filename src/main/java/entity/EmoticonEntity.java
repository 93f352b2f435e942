package entity;

/**
 * An emoticon of an app set: the text put into the message for it and the picture shown for it in
 * the keyboard.
 */
public class EmoticonEntity {
    private String content;
    private String iconUri;

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getIconUri() {
        return iconUri;
    }
}
