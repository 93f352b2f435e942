package listener;

/**
 * Told of a click in the emoticon keyboard: the emoticon (an EmojiBean or an EmoticonEntity), the
 * kind of click (EmoticonUtils.CLICK_TYPE_*), or isDelBtn when the page's delete button was clicked
 * (the emoticon is then null).
 */
public interface EmoticonClickListener {

    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
