/*
 * A dialog assembled only through its Builder, since the constructor is private. The Builder
 * collects optional pictures, texts, text sizes, button texts and listeners. build creates the
 * dialog with its layout and fills each view from them. Values left unset pass on as null, and a
 * text size is applied only when it is positive. Both buttons go through setupButton, which runs
 * the given listener, if any, and then dismisses, so the dismiss listener always fires after a
 * button's own listener.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;

/**
 * A dialog with a background picture, an optional foreground picture, a top and a bottom text and
 * two buttons. Either button runs its listener, if any, and then dismisses the dialog.
 */
public final class BeautifulDialog extends Dialog {

    /**
     * Loads the foreground picture into its view, for pictures that come from elsewhere.
     */
    public interface ImageLoaderCallback {
        /**
         * Called once from build, right after the foreground view is made visible. The callback
         * decides when the picture is actually set.
         */
        void setDrawable(ImageView image);
    }

    /**
     * Android accepts the no-title feature only before content is set, so requestWindowFeature
     * must come before setContentView.
     */
    private BeautifulDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_beautiful);
    }

    /**
     * A null listener makes the button only dismiss. A listener that throws skips the dismiss.
     */
    private void setupButton(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private Drawable backgroundImage;
        private ImageLoaderCallback foregroundImageLoader;
        private String topText;
        private String bottomText;
        /**
         * 0, the default, keeps the size from the layout.
         */
        private float topTextSize;
        private float bottomTextSize;
        private String leftButtonText;
        private String rightButtonText;
        private View.OnClickListener leftButtonListener;
        private View.OnClickListener rightButtonListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundImageDrawable(Drawable drawable) {
            this.backgroundImage = drawable;
            return this;
        }

        public Builder setForegroundImageLoaderCallback(ImageLoaderCallback callback) {
            this.foregroundImageLoader = callback;
            return this;
        }

        public Builder setTopTextValue(String text) {
            this.topText = text;
            return this;
        }

        /**
         * Size in pixels, as Resources.getDimension gives it.
         */
        public Builder setTopTextSize(float size) {
            this.topTextSize = size;
            return this;
        }

        public Builder setBottomTextValue(String text) {
            this.bottomText = text;
            return this;
        }

        public Builder setBottomTextSize(float size) {
            this.bottomTextSize = size;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            this.leftButtonText = text;
            return this;
        }

        public Builder setRightButtonText(String text) {
            this.rightButtonText = text;
            return this;
        }

        public Builder setOnLeftButtonClickListener(View.OnClickListener listener) {
            this.leftButtonListener = listener;
            return this;
        }

        public Builder setOnRightButtonClickListener(View.OnClickListener listener) {
            this.rightButtonListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the current builder values, so one builder can make
         * several dialogs.
         */
        public BeautifulDialog build() {
            BeautifulDialog dialog = new BeautifulDialog(context);
            ImageView background = (ImageView) dialog.findViewById(R.id.beautiful_dialog_background);
            // Called even when no drawable was set, in which case the view gets null.
            background.setImageDrawable(backgroundImage);
            ImageView foreground = (ImageView) dialog.findViewById(R.id.beautiful_dialog_foreground);
            // Without a loader the foreground keeps the visibility given in the layout.
            if (foregroundImageLoader != null) {
                foreground.setVisibility(View.VISIBLE);
                foregroundImageLoader.setDrawable(foreground);
            }
            TextView top = (TextView) dialog.findViewById(R.id.beautiful_dialog_top_text);
            top.setText(topText);
            if (topTextSize > 0) {
                // The size is in pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling it
                // again as sp.
                top.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize);
            }
            TextView bottom = (TextView) dialog.findViewById(R.id.beautiful_dialog_bottom_text);
            bottom.setText(bottomText);
            if (bottomTextSize > 0) {
                bottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize);
            }
            // A button whose text was never set gets null as its text.
            dialog.setupButton(R.id.beautiful_dialog_left_button, leftButtonText, leftButtonListener);
            dialog.setupButton(R.id.beautiful_dialog_right_button, rightButtonText, rightButtonListener);
            // Passed as well when null, so an unset listener clears any listener the dialog had.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            return dialog;
        }
    }
}
