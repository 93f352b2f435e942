package util;

import android.content.Context;
import android.text.Editable;

import com.drararia.sy233.jchat.view.keyboard.widget.EmoticonsEditText;
import com.sj.emoji.DefEmoticons;
import com.sj.emoji.EmojiBean;

import adapter.EmoticonsPageAdapter;
import entity.EmoticonSet;
import listener.EmoticonClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat keyboard's emoticons: the common set (the default emoji, 3 rows of 7 with a delete
 * button a page) and the editing that goes with it.
 */
public class EmoticonUtils {
    /** A click on an emoticon that is put into the text. */
    public static final int CLICK_TYPE_EMOJI = 1;
    /** A click on a big picture emoticon, sent on its own rather than put into the text. */
    public static final int CLICK_TYPE_BIG_IMAGE = 2;

    private EmoticonUtils() {
    }

    /** The texts of the common emoji, which the edit text then deletes whole. */
    public static List<String> getEmojiTexts() {
        List<String> texts = new ArrayList<>();
        for (EmojiBean bean : DefEmoticons.sEmojiArray) {
            texts.add(bean.emoji);
        }
        return texts;
    }

    public static void initEmoticonsEditText(EmoticonsEditText editText) {
        editText.setEmoticons(getEmojiTexts());
    }

    public static EmoticonsPageAdapter getCommonAdapter(Context context, EmoticonClickListener listener) {
        EmoticonsPageAdapter adapter = new EmoticonsPageAdapter(context, listener);
        adapter.add(new EmoticonSet("emoji", 3, 7, true, Arrays.asList(DefEmoticons.sEmojiArray)));
        return adapter;
    }

    /**
     * Deletes what is before the cursor (or the selection): a whole emoticon when the text there
     * ends with one the edit text knows, otherwise one character (both halves of a surrogate pair).
     */
    public static void deleteEmoticon(EmoticonsEditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            return;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end == 0) {
            return;
        }
        String before = text.subSequence(0, end).toString();
        int length = 0;
        for (String emoticon : editText.getEmoticons()) {
            if (emoticon.length() > length && before.endsWith(emoticon)) {
                length = emoticon.length();
            }
        }
        if (length == 0) {
            length = Character.charCount(before.codePointBefore(end));
        }
        text.delete(end - length, end);
    }
}
