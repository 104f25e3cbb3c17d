// Stand-in for com.github.pgreze.reactions.ReactionPopup (android-reactions, not served): a touch on the anchor view
// opens a row of the configured reactions next to the touch; tapping one reports its position to the selection
// listener and closes the row (position -1 when it closes with none picked). The state listener hears each
// open (true) and close (false). The library's gesture tracking (slide and release) is left out.
package com.github.pgreze.reactions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ReactionPopup extends PopupWindow implements View.OnTouchListener {
    private final Function1<Integer, Boolean> reactionSelectedListener;
    private final Function1<Boolean, Unit> reactionPopupStateChangeListener;
    private boolean picked;

    public ReactionPopup(Context context, ReactionsConfig config, Function1<Integer, Boolean> reactionSelectedListener,
                         Function1<Boolean, Unit> reactionPopupStateChangeListener) {
        super(context);
        this.reactionSelectedListener = reactionSelectedListener;
        this.reactionPopupStateChangeListener = reactionPopupStateChangeListener;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < config.reactions.length; i++) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(config.reactions[i]);
            icon.setContentDescription("reaction " + i);
            int position = i;
            icon.setOnClickListener(v -> select(position));
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(row);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOnDismissListener(() -> {
            if (!picked && this.reactionSelectedListener != null) this.reactionSelectedListener.invoke(-1);
            if (this.reactionPopupStateChangeListener != null) this.reactionPopupStateChangeListener.invoke(false);
        });
    }

    private void select(int position) {
        picked = true;
        if (reactionSelectedListener != null) reactionSelectedListener.invoke(position);
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowing()) return true;
        picked = false;
        int[] location = new int[2];
        v.getLocationInWindow(location);
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] + (int) event.getX(), location[1] + (int) event.getY());
        if (reactionPopupStateChangeListener != null) reactionPopupStateChangeListener.invoke(true);
        return true;
    }
}
