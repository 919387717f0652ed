/*
 * Builds a compound view by inflating a layout into this FrameLayout (attached to it) and keeping
 * its icon and label views, which the two setters fill from resource ids.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;

public final class IconTextView extends FrameLayout {
   ImageView icon;
   TextView label;

   public IconTextView(Context context) {
      super(context);
      View inflate = LayoutInflater.from(context).inflate(AppResources.Layout2.icon_text_view, this, true);
      this.icon = (ImageView) inflate.findViewById(AppResources.Id.icon_text_view_icon);
      this.label = (TextView) inflate.findViewById(AppResources.Id.icon_text_view_label);
   }

   public final void setIconResource(int resourceId) {
      this.icon.setImageResource(resourceId);
   }

   public final void setLabelText(int resourceId) {
      this.label.setText(resourceId);
   }
}
