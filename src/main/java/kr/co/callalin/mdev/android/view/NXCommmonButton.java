/*
 * Declares a Button subclass that adds no behaviour: its three constructors only pass their
 * arguments to the matching Button constructors, so layouts and code can use it like a plain
 * Button.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The common button used in the SDK's layouts.
 */
public class NXCommmonButton extends Button {

    public NXCommmonButton(Context context) {
        super(context);
    }

    public NXCommmonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXCommmonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
