// Stand-in for com.arlib.floatingsearchview.FloatingSearchView (built on the old support library): a search field
// that reports each change of its text as the old and the new query.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class FloatingSearchView extends FrameLayout {
    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    private final EditText query;
    private String lastQuery = "";
    private OnQueryChangeListener listener;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        query = new EditText(context);
        query.setSingleLine(true);
        addView(query, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String old = lastQuery;
                lastQuery = s.toString();
                // Fires on every edit; the library's view skips edits made while unfocused and
                // calls only when the text differs from the old query.
                if (listener != null) listener.onSearchTextChanged(old, lastQuery);
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.listener = listener;
    }
}
