package se.telrivio.cronus.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A scrolling view for a very long text such as a log file. The text is split into blocks of lines,
 * one TextView each, so no single view has to lay out and draw the whole text.
 */
public class LongTextView extends ScrollView {

    private static final int LINES_PER_BLOCK = 200;

    private final LinearLayout mBlocks;

    public LongTextView(final Context context) {
        this(context, null);
    }

    public LongTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mBlocks = new LinearLayout(context);
        mBlocks.setOrientation(LinearLayout.VERTICAL);
        addView(mBlocks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(final CharSequence text) {
        mBlocks.removeAllViews();
        final String[] lines = String.valueOf(text).split("\n", -1);
        for (int first = 0; first < lines.length; first += LINES_PER_BLOCK) {
            final int end = Math.min(lines.length, first + LINES_PER_BLOCK);
            final TextView block = new TextView(getContext());
            block.setText(String.join("\n", Arrays.asList(lines).subList(first, end)));
            mBlocks.addView(block);
        }
    }
}
