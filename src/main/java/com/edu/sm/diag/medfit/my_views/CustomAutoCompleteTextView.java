package com.edu.sm.diag.medfit.my_views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.edu.sm.diag.medfit.listeners.ActionListener;

/**
 * Reports a back press to a listener before the soft keyboard handles it.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView
{
    public CustomAutoCompleteTextView(Context context)
    {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private ActionListener listener;

    /**
     * Must be called before the user can press back. onKeyPreIme calls the listener without a null
     * check.
     */
    public void setBackPressed(ActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // A back press while the suggestion popup is open is not reported, so that press only
        // closes the popup. Only the key down of a press reaches the listener.
        final boolean backCondition = (keyCode == KeyEvent.KEYCODE_BACK) & !isPopupShowing() & event.getAction() == KeyEvent.ACTION_DOWN;

        if (backCondition)
        {
            listener.onAction();
        }

        // The event still goes to the parent class, so the keyboard's normal back handling still
        // runs.
        return super.onKeyPreIme(keyCode, event);
    }
}
