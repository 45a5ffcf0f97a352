/*
 * Edit field that keeps @user and #topic mentions as a list of MentionRange entries, each coloured
 * with a span. insertMention fills in a name right after a trigger character the user has already
 * typed, then records its range. Before each text change, the watcher drops or shifts the recorded
 * ranges, and it reports a single typed @ or # to the listener. The input connection turns the
 * first backspace inside a mention into selecting the whole mention, and the second backspace
 * deletes it. sendKeyEvent and onSelectionChanged share that state through rangeSelected and
 * selectedMentionRange.
 */
package com.u17173.ark_client_android.compoent.edittext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.util.DebugLog;

import com.u17173.ark_data.vm.MentionRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MentionEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * Kept in insertion order and only sorted by getMentionRangeList; it stays null until
     * initialize runs.
     */
    public ArrayList<MentionRange> mentionRanges;
    public MentionInputListener mentionInputListener;
    public int mentionColor;
    /**
     * True after one backspace has selected a mention, so the next backspace deletes instead of
     * selecting again.
     */
    public boolean rangeSelected;
    public MentionRange selectedMentionRange;
    public Runnable moveCursorToEnd;
    /**
     * Height that setViewHeight maps back to WRAP_CONTENT.
     */
    public int initializationHeight = 0;

    public MentionEditText(Context context) {
        super(context);
        initialize();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    public void setOnGenericMotionListener(@Nullable OnGenericMotionListener l) {
        super.setOnGenericMotionListener(l);
    }

    /**
     * Runs from every constructor, so each instance has exactly one watcher and a red default
     * colour.
     */
    public final void initialize() {
        mentionRanges = new ArrayList<>();
        mentionColor = Color.RED;
        addTextChangedListener(new MentionTextWatcher());
    }

    /**
     * 插入@
     *
     * @param targetType 0-用户 1-话题
     */
    public final void insertMention(String targetId, String mentionText, int targetType) {
        // Any targetType other than 1 uses '@'.
        String trigger = "@";
        if (targetType == 1) {
            trigger = "#";
        }
        Editable str = getText();
        if (str != null
            && !TextUtils.isEmpty(str.toString())//输入后内容不为空
        ) {
            // 检测前一个字符是否是指定的 trigger
            int start = getSelectionStart();
            // The name is only inserted when the character before the cursor is the trigger. For
            // "hi @" with the cursor at 4, index 3 is '@', so it proceeds; with the cursor at 0 it
            // returns.
            if (start > 0) {
                if (!trigger.contentEquals(str.subSequence(start - 1, start))) {
                    return;
                }
            } else {
                return;
            }
            int _start = getSelectionStart();
            int len = mentionText.length();
            int end = _start + len;
            str.insert(_start, mentionText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mentionColor);
            // The span starts one character earlier so the trigger is coloured too. Inserting
            // "Tom" into "hi @" gives _start 4 and end 7, and the span covers "@Tom" at 3..7. With
            // exclusive edges, text typed next to the mention is not coloured.
            str.setSpan(colorSpan, _start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //string加入空格
            str.insert(end, " ");
            // The range is added after both inserts, so the watcher's adjustments during those
            // inserts only see earlier mentions. The trailing space at index end lies outside the
            // range.
            mentionRanges.add(new MentionRange(targetId, mentionText, _start - 1, end, targetType));
        }
    }

    public void insertTopic(String targetId, String targetName) {
        insertMention(targetId, targetName, 1);
    }

    /**
     * 动态改变控件高度
     *
     * @param height 控件高度
     */
    @Keep
    public void setViewHeight(int height) {
        // With no layout params, only a relayout is requested. @Keep stops code shrinking from
        // removing or renaming this setter and getter pair.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            DebugLog.debug("MentionEditText", height + "");
            if (height == initializationHeight) {
                //初始高度
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = height;
            }
        }
        requestLayout();
    }

    @Keep
    public int getViewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Returns the stored layout height, which is WRAP_CONTENT after the initial height was
        // restored, not the measured height.
        return params.height;
    }

    public class MentionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Editable text = MentionEditText.this.getText();
            // Uses the widget's own Editable. An edit starting at or past the end of the text,
            // such as typing at the end, skips all range bookkeeping.
            if (null != text && start < text.length()) {
                int end = start + count;
                // Example: replacing 2 characters at 5 with 3 gives end 7 and offset +1.
                int offset = after - count;

                // Spans are only removed when existing characters are deleted or replaced. Every
                // ForegroundColorSpan overlapping the edit goes, even one that extends past it.
                if ((start != end) && (!mentionRanges.isEmpty())) {
                    // Remove spans
                    ForegroundColorSpan[] spans = text.getSpans(start, end,
                        ForegroundColorSpan.class);
                    for (ForegroundColorSpan span : spans) {
                        text.removeSpan(span);
                    }
                }
                // Update mention range
                Iterator<MentionRange> iterator = mentionRanges.iterator();
                // The iterator allows removal while looping. Ranges that isWrapped reports for the
                // edit are dropped, and ranges starting at or after end move by offset.
                while (iterator.hasNext()) {
                    MentionRange mention = iterator.next();
                    if (mention.isWrapped(start, end)) {
                        iterator.remove();
                    } else if (mention.from >= end) {
                        mention.setOffset(offset);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when exactly one character was inserted, so pasting "@x" does not
            // trigger. The codes 0 and 1 match targetType.
            if (count == 1) {
                if (!TextUtils.isEmpty(s)) {
                    char c = s.toString().charAt(start);
                    if (mentionInputListener != null) {
                        if ('@' == c) {
                            mentionInputListener.onMentionTriggered(0);
                        }
                        if ('#' == c) {
                            mentionInputListener.onMentionTriggered(1);
                        }
                    }

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // This keeps the selection made by the first backspace from being changed below.
        if (selectedMentionRange != null && selectedMentionRange.isEqual(selStart, selEnd)) {
            return;
        }

        MentionRange mention = findMentionContaining(selStart, selEnd);
        if (mention != null) {
            // When the containing mention ends exactly at selEnd, the next backspace starts over
            // with selecting.
            if (mention.to == selEnd) {
                rangeSelected = false;
            }
        }
        // A collapsed cursor moves to the mention's anchor position. A selection gets its end
        // pushed out to mention.to and its start pulled back to mention.from. Each setSelection
        // call re-enters this method.
        mention = findMentionWrapping(selStart, selEnd);
        if (mention != null) {
            if (selStart == selEnd) {
                setSelection(mention.getAnchorPosition(selStart));
            } else {
                if (selEnd < mention.to) {
                    setSelection(selStart, mention.to);
                }

                if (selStart > mention.from) {
                    setSelection(mention.from, selEnd);
                }
            }
        }
    }

    private void moveCursorToEnd() {
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    public final MentionRange findMentionContaining(int start, int end) {
        // Covers calls made before initialize has assigned the list. The first match in list order
        // is returned.
        if (mentionRanges == null) {
            return null;
        }
        for (MentionRange mention : mentionRanges) {
            if (mention.contains(start, end)) {
                return mention;
            }
        }
        return null;
    }

    public final MentionRange findMentionWrapping(int start, int end) {
        if (mentionRanges == null) {
            return null;
        }
        for (MentionRange mention : mentionRanges) {
            if (mention.isWrappedBy(start, end)) {
                return mention;
            }
        }
        return null;
    }

    public void clearMentions() {
        // The list is emptied first, so the watcher finds no ranges during setText.
        mentionRanges.clear();
        this.setText("");
    }

    public ArrayList<MentionRange> getMentionRangeList() {
        // Sorts the live list in place and returns that same list, so callers see and affect the
        // widget's state.
        Collections.sort(mentionRanges);
        return mentionRanges;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the keyboard's connection so soft-keyboard deletions pass through the mention
        // handling below.
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    public class MentionInputConnection extends InputConnectionWrapper {
        public EditText editText;

        public MentionInputConnection(InputConnection target,
                                      boolean mutable,
                                      MentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    // Example: for "@Tom " with a mention at 0..4 and the cursor at 4, the first
                    // backspace selects 0..4 and is consumed. The second passes through and
                    // deletes the selection, and the watcher then drops the range. With the cursor
                    // at mention.from, the character before the mention is deleted normally.
                    MentionRange mention = findMentionContaining(start, end);
                    if (mention == null) {
                        rangeSelected = false;
                        return super.sendKeyEvent(event);
                    } else if (!rangeSelected && start != mention.from) {
                        rangeSelected = true;
                        selectedMentionRange = mention;
                        setSelection(mention.to, mention.from);

                        // We return true because we handled the event, and we don't want anyone else to deal with it.
                        return true;
                    } else {
                        rangeSelected = false;
                        return super.sendKeyEvent(event);
                    }
                }
                return super.sendKeyEvent(event);
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character deletion becomes DEL down and up so it gets the mention handling.
            // The up event is only sent if the down event returned true. Longer deletions bypass
            // that handling.
            if (beforeLength == 1 && afterLength == 0) {
                // 单个字符的删除转为退格按键事件处理
                boolean result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
                result = result && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_DEL));
                return result;
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }

    public void sendDeleteKey() {
        // These events go straight to onKeyDown and onKeyUp, not through MentionInputConnection,
        // so there is no two-step mention selection.
        final KeyEvent KEYDowm = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        final KeyEvent KEYUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);

        onKeyDown(KeyEvent.KEYCODE_DEL, KEYDowm);
        onKeyUp(KeyEvent.KEYCODE_DEL, KEYUp);
    }

    /**
     * 设置@词color
     */
    public void setMentionTextColor(int mentionColorP) {
        // Only mentions inserted afterwards use the new colour; existing spans keep theirs.
        mentionColor = mentionColorP;
    }

    public interface MentionInputListener {
        /**
         * triggerChar is 0 for '@' and 1 for '#'.
         */
        void onMentionTriggered(int triggerChar);
    }

    public void setInitializationHeight(int initializationHeight) {
        this.initializationHeight = initializationHeight;
    }

    /**
     * 设置@监听
     */
    public void setOnMentionInputListener(MentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    public void insertAtMention(String targetId, String targetName) {
        insertMention(targetId, targetName, 0);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // One Runnable is created lazily and reused for every post.
        if (moveCursorToEnd == null) {
            moveCursorToEnd = () -> moveCursorToEnd();
        }
        // Without a handler the view is not attached, and the cursor is not moved. When posted,
        // the cursor moves to the end after the current text change finishes.
        if (getHandler() != null) {
            post(moveCursorToEnd);
        }
    }
}
