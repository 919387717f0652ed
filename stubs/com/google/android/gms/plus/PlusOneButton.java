// Stand-in for Google+'s PlusOneButton: a button whose click reports that no +1 intent is available.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private OnPlusOneClickListener listener;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The +1 service is not there, so there is no intent to start.
                    listener.onPlusOneClick(null);
                }
            }
        });
    }

    public void initialize(String url, OnPlusOneClickListener listener) {
        this.listener = listener;
    }
}
