/*
 * Hosts one clock view inside a plain frame and ties it to the lifecycle: refreshing runs between
 * onStart and onStop, and the navigation helper dims the system bars while started. Each new clock
 * is wired so its refresh events reach the helper, and it gets the data provider taken from the
 * activity in onAttach, which runs before onCreateView. resetGenericClockView swaps in a fresh
 * clock without recreating the fragment.
 */
package com.draririx.modernflipclock.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draririx.modernflipclock.base.util.HideSystemNavigationHelper;
import com.draririx.modernflipclock.base.view.GenericClockBaseView;
import com.draririx.modernflipclock.base.view.watchface.ModernFlipClockBaseView;

public class GenericClockBaseFragment extends Fragment {
    private GenericClockBaseView genericClockView;

    /**
     * Stays null when the activity does not implement the provider interface, and that null is
     * then passed to every clock.
     */
    private GenericClockBaseView.GenericClockCustomDataProvider geneticClockCustomDataProvider;

    private HideSystemNavigationHelper hideSystemNavigationHelper;

    public GenericClockBaseFragment() {
        this.hideSystemNavigationHelper = new HideSystemNavigationHelper();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GenericClockBaseView.GenericClockCustomDataProvider) {
            geneticClockCustomDataProvider = (GenericClockBaseView.GenericClockCustomDataProvider) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.genericClockView = setupNewGenericClockView();
        // A holder, so that resetGenericClockView can swap the clock inside it.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(this.genericClockView);
        return frameLayout;
    }

    private GenericClockBaseView setupNewGenericClockView() {
        GenericClockBaseView clockView = new ModernFlipClockBaseView(getActivity());
        clockView.setOnGenericClockRefreshListener(new GenericClockBaseView.OnGenericClockRefreshListener() {
            @Override
            public void onRefreshed(boolean keepVisible) {
                hideSystemNavigationHelper.onClockRefresh(keepVisible);
            }
        });

        clockView.setGenericClockCustomDataProvider(geneticClockCustomDataProvider);

        // Points the helper at the new view, so its later hide requests and delayed posts go to
        // this clock.
        hideSystemNavigationHelper.onViewCreated(clockView);
        return clockView;
    }

    public void resetGenericClockView() {
        if (getView() != null) {
            ((ViewGroup) getView()).removeView(genericClockView);
            genericClockView = setupNewGenericClockView();
            ((ViewGroup) getView()).addView(genericClockView);
            // Started directly, since the new clock misses any onStart that ran before the swap.
            genericClockView.onStartRefreshing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on onCreateView having set genericClockView.
        genericClockView.onStartRefreshing();
        hideSystemNavigationHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        genericClockView.onStopRefreshing();
        hideSystemNavigationHelper.onStop();
    }

    /**
     * Touch events must be passed in here from outside for the helper to pause and resume hiding.
     */
    public void handleOnTouchEvent(MotionEvent event) {
        hideSystemNavigationHelper.handleTouchEvent(event);
    }
}
