/*
 * Shows one benefit entry as an image and a text. newInstance stores an IntPair in the arguments
 * under "benefit", and onCreate reads it back into a field. onCreateView then passes the pair's
 * second value to the title's setText and its first value to the image as a resource.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.devicedata.IntPair;

public final class BenefitFragment extends Fragment {
   private IntPair benefit;
   private ImageView iconView;
   private TextView titleView;

   public static BenefitFragment newInstance(IntPair benefit) {
      BenefitFragment fragment = new BenefitFragment();
      Bundle arguments = new Bundle();
      // IntPair must be Serializable for this call, and the key has to match the one read in
      // onCreate.
      arguments.putSerializable("benefit", benefit);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(AppResources.Layout2.fragmentBenefit, container, false);
      this.titleView = (TextView)view.findViewById(AppResources.Id.benefitText);
      this.iconView = (ImageView)view.findViewById(AppResources.Id.benefitImage);
      // With no benefit, both views keep whatever the layout defines.
      if(this.benefit != null) {
         this.titleView.setText(this.benefit.second);
         // The image view may be absent from the layout, but the title view is assumed present.
         if(this.iconView != null) {
            this.iconView.setImageResource(this.benefit.first);
         }
      }

      return view;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The fragment must be created through newInstance, because without arguments getArguments
      // returns null and this throws.
      this.benefit = (IntPair)this.getArguments().getSerializable("benefit");
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
   }

   @Override
   public final void onDetach() {
      super.onDetach();
   }
}
