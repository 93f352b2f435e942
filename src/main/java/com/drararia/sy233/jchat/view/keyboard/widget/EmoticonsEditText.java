package com.drararia.sy233.jchat.view.keyboard.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input: knows the emoticons of the keyboard (so that one is deleted whole) and puts text
 * in at the cursor.
 */
public class EmoticonsEditText extends AppCompatEditText {
    private List<String> emoticons = new ArrayList<>();

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmoticons(List<String> emoticons) {
        this.emoticons = new ArrayList<>(emoticons);
    }

    public List<String> getEmoticons() {
        return emoticons;
    }

    /** Replaces the selection (or inserts at the cursor) and puts the cursor after the text. */
    public void insertText(CharSequence text) {
        Editable editable = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        editable.replace(start, end, text);
        setSelection(start + text.length());
    }
}
