/*
 * Shows one clock field as text on a rounded tile coloured by the field's value, and animates
 * changes as a flip about the X axis. refreshTimeWithAnimation chains two half-turns and calls
 * refreshTime between them, so the new text and colour appear while the tile is edge-on. The
 * running set is kept in animSet, and the inherited isAnimating flag, set and cleared by the set's
 * listener, decides whether a new request is dropped.
 */
package com.draririx.modernflipclock.base.view.watchface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.draririx.modernflipclock.base.drawable.ColorRoundRectDrawable;
import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;
import com.draririx.modernflipclock.base.view.GenericClockFieldBaseTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ModernFlipClockFieldBaseView extends GenericClockFieldBaseTextView implements GenericBaseClockFieldCustomViewIfc
{
    /**
     * A whole flip in milliseconds; each half runs ANIM_TIME / 2 = 350 ms.
     */
    private static final long ANIM_TIME = 700;
    private AnimatorSet       animSet;

    public ModernFlipClockFieldBaseView(Context context)
    {
        super(context);
    }

    public ModernFlipClockFieldBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ModernFlipClockFieldBaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshTime(int newTimeFieldValue, String newTimeValueString)
    {
        this.setText(newTimeValueString);

        Drawable background = getBackground();

        // Reuses the drawable and only changes its colour index; any other background is replaced
        // on the first refresh.
        if (background instanceof ColorRoundRectDrawable)
        {
            ((ColorRoundRectDrawable) background).setColorIndex(getContext(), newTimeFieldValue);
        }
        else
        {
            setBackgroundDrawable(new ColorRoundRectDrawable(getContext(), newTimeFieldValue));
        }

    }

    @Override
    public void refreshTimeWithAnimation(boolean goesUp, boolean isFlickerMode, int timeFieldValue, String valueString, final int newTimeFieldValue, final String newValueString)
    {
        // Outside flicker mode, a request during a flip is dropped without applying its value; in
        // flicker mode the running flip is cancelled below and restarted.
        if (!isFlickerMode && isAnimating)
        {
            return;
        }

        // Raises the view above its siblings so the turning tile draws over them.
        this.bringToFront();

        //-------------------- ROTATE patch value animation -------------------------
        ObjectAnimator animFolder = ObjectAnimator.ofFloat(this, "rotationX", new float[]
                {
                        0, goesUp ? 90 : -90 });
        // The first half turns from flat to edge-on, +90 degrees when goesUp and -90 otherwise;
        // the anticipate interpolator first swings slightly back.
        animFolder.setDuration(ANIM_TIME / 2);
        animFolder.setInterpolator(new AnticipateInterpolator(0.5f));
        animFolder.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Runs at the edge-on point, so the swap itself is not seen.
                refreshTime(newTimeFieldValue, newValueString);
            }
        });
        //-------------------- ROTATE patch value animation -------------------------

        //-------------------- ROTATE override value animation -------------------------

        ObjectAnimator animFolder2 = ObjectAnimator.ofFloat(this, "rotationX", new float[]
                { goesUp ? -90 : 90, 0 });
        // The second half enters from the opposite edge (-90 when goesUp) and overshoots past flat
        // before settling.
        animFolder2.setDuration(ANIM_TIME / 2);
        animFolder2.setInterpolator(new OvershootInterpolator(3.0f));
        //-------------------- ROTATE override value animation -------------------------

        if (animSet != null)
        {
            // The old set's listener nulls animSet and clears isAnimating on cancel, so this must
            // run before the new set is assigned.
            animSet.cancel();
        }
        // Hardware layer only while flipping; the set's cancel and end listener sets it back to
        // none, so it is set after an old set is cancelled.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_HARDWARE, null);
        animSet = new AnimatorSet();

        animSet.playSequentially(animFolder, animFolder2);

        animSet.addListener(new AnimatorListenerAdapter()
        {

            @Override
            public void onAnimationCancel(Animator animation)
            {
                isAnimating = false;
                ViewCompat.setLayerType(ModernFlipClockFieldBaseView.this, ViewCompat.LAYER_TYPE_NONE, null);
                animSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                isAnimating = true;
            }
        });
        animSet.start();
    }

    @Override
    public void refreshTheSameTimeWithAnimation(boolean goesUp, boolean isFlickerMode, int originalTimeFieldValue, String originalValueString)
    {
        // Passes the same value for both sides, so only the motion is shown.
        refreshTimeWithAnimation(goesUp, isFlickerMode, originalTimeFieldValue, originalValueString, originalTimeFieldValue, originalValueString);
    }

}
