/*
 * Puts one EditText inside a FrameLayout and exposes the field's hint, input type, masking, focus,
 * keyboard and text through setters that forward to it. Both constructors run init, which builds
 * the field and adds it as the frame's only child. A private TextWatcher relays each text change
 * to at most one NPTextChangedListener, which can be set or replaced at any time. The keyboard
 * methods reach the input method service through the view's own context and act on the inner
 * field.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A layout view that wraps a single EditText. The wrapper carries the background
 * (setBackgroundResource), the inner EditText has none.
 */
public class NXEditText extends FrameLayout {

    /**
     * Told about every text change of the inner EditText.
     */
    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * Assigned only in init; every public method below goes through it.
     */
    private EditText editText;
    /**
     * Null until setListener is called, so changes made before then are dropped, not queued.
     */
    private NPTextChangedListener listener;

    public NXEditText(Context context) {
        super(context);
        init(context);
    }

    public NXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        editText = new EditText(context);
        editText.setBackground(null);
        // Keeps the field to one line, so it neither wraps nor grows vertically.
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on each change because the listener can be set after init or replaced
                // with null.
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fills the frame's width, while its height follows its own line of text.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setTextColorHint(int color) {
        editText.setHintTextColor(color);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Masks the text as a password.
     */
    public void setTransformationMethod() {
        // Takes no argument: it can only turn masking on, and no method here turns it off.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setListener(NPTextChangedListener listener) {
        this.listener = listener;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setFocus() {
        editText.requestFocus();
    }

    public void showSoftKeyBoard() {
        // Focus comes first because showSoftInput acts on the focused view; without it the
        // keyboard may not open.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token, so this only has effect while the view is attached to
            // a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Returns the field's own Editable, so editing it edits the field.
     */
    public Editable getText() {
        return editText.getText();
    }
}
