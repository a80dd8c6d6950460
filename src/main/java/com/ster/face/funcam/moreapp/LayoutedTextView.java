package com.ster.face.funcam.moreapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The title view of a "more apps" cell, inflated from list_item_moreapp or built in code. */
public class LayoutedTextView extends TextView {
    /**
     * For building in code; inflation from XML uses the AttributeSet constructor.
     */
    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
