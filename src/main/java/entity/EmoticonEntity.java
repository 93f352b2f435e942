package entity;

/**
 * An emoticon of an app set: the text put into the message for it.
 */
public class EmoticonEntity {
    private String content;

    public String getContent() {
        return content;
    }
}
