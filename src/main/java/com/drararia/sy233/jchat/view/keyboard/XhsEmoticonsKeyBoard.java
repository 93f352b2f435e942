/*
 * Chat input bar that switches between the soft keyboard and an emoticon panel below the text
 * field. The constructor inflates the layout into the bar itself and listens for taps on the
 * emoticon button and the text field. The emoticon button toggles the panel and moves the keyboard
 * the opposite way, while a tap on the text field only closes the panel. Callers get the field and
 * the send button through getters and supply the emoticon pages with setAdapter.
 */
package com.drararia.sy233.jchat.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drararia.sy233.R;
import com.drararia.sy233.jchat.view.keyboard.widget.EmoticonsEditText;
import com.drararia.sy233.jchat.view.keyboard.widget.EmoticonsFuncView;

import adapter.EmoticonsPageAdapter;

/**
 * The chat input bar: the text field, the emoticon button that opens the emoticon pages under it,
 * and the send button.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener {
    private EmoticonsEditText etChat;
    private ImageView btnFace;
    private Button btnSend;
    private View emoticonPanel;
    private EmoticonsFuncView funcView;

    public XhsEmoticonsKeyBoard(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views become children of this bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_chat_keyboard, this, true);
        etChat = (EmoticonsEditText) findViewById(R.id.et_chat);
        btnFace = (ImageView) findViewById(R.id.btn_face);
        btnSend = (Button) findViewById(R.id.btn_send);
        emoticonPanel = findViewById(R.id.ll_emoticon_panel);
        funcView = (EmoticonsFuncView) findViewById(R.id.view_epv);
        btnFace.setOnClickListener(this);
        // A tap on the field closes the panel, so the panel and the keyboard that the tap raises
        // are not shown together.
        etChat.setOnClickListener(this);
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public void setAdapter(EmoticonsPageAdapter adapter) {
        funcView.setAdapter(adapter);
    }

    public boolean isEmoticonPanelShown() {
        // The panel's visibility is the only state kept; no separate flag has to stay in step with
        // it.
        return emoticonPanel.getVisibility() == VISIBLE;
    }

    /** Closes the emoticon pages and the soft keyboard. */
    public void reset() {
        emoticonPanel.setVisibility(GONE);
        // Hides the keyboard but keeps the field's focus and text.
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        if (v == btnFace) {
            // The button toggles: when the panel is shown it gives way to the keyboard, and
            // otherwise the keyboard gives way to the panel.
            if (isEmoticonPanelShown()) {
                emoticonPanel.setVisibility(GONE);
                // Panel hidden first, then the keyboard raised on the field.
                showSoftInput();
            } else {
                // Keyboard hidden before the panel shows, so the two don't fill the screen
                // together.
                hideSoftInput();
                emoticonPanel.setVisibility(VISIBLE);
            }
        } else if (v == etChat) {
            emoticonPanel.setVisibility(GONE);
        }
    }

    private void showSoftInput() {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        etChat.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case nothing is shown.
        if (imm != null) {
            imm.showSoftInput(etChat, 0);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides whatever keyboard belongs to the field's window.
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }
}
