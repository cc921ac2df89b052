package com.beldelio.utiltools.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class ToggleTwoLayout {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showView(Context context, final View show, final View hide){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            // Make the view to show visible and fade it in to full opacity.
            int mShortAnimationDuration = context.getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
            show.setVisibility(View.VISIBLE);
            show.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        show.setVisibility(View.VISIBLE);
                    }
                });

            // Animate the loading view to 0% opacity. After the animation ends,
            // set its visibility to GONE as an optimization step (it won't
            // participate in layout passes, etc.)
            hide.setVisibility(View.VISIBLE);
            hide.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hide.setVisibility(View.GONE);
                    }
                });
        }else{

            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
        }
    }
}
