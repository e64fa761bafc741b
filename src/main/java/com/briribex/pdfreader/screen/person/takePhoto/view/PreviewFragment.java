/*
 * Packs the photo paths, the start index and the thumbnail geometry into the fragment arguments.
 * onCreateView builds a ViewPager over PickerPagerAdapter from those arguments, and
 * runExitAnimation reads the target of the closing animation from them. The fragment must be made
 * through newInstance, because both methods read these arguments.
 */
package com.briribex.pdfreader.screen.person.takePhoto.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briribex.pdfreader.screen.person.takePhoto.adapter.PickerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the picker's photos, opened at the tapped photo. The tapped cell's
 * screen position and size are where the exit animation shrinks back to.
 */
public class PreviewFragment extends Fragment {

    private static final String ARG_PATHS = "PATHS";
    private static final String ARG_INDEX = "ARG_CURRENT_ITEM";
    private static final String ARG_LOCATION = "THUMBNAIL_LOCATION";
    private static final String ARG_WIDTH = "THUMBNAIL_WIDTH";
    private static final String ARG_HEIGHT = "THUMBNAIL_HEIGHT";
    /**
     * In milliseconds.
     */
    private static final long ANIMATION_DURATION = 200;

    private ViewPager viewPager;

    public static PreviewFragment newInstance(List<String> paths, int index, int[] screenLocation,
                                              int thumbnailWidth, int thumbnailHeight) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList, the type Bundle stores string lists as.
        args.putStringArrayList(ARG_PATHS, new ArrayList<>(paths));
        args.putInt(ARG_INDEX, index);
        // May be null; runExitAnimation then finishes at once without animating.
        args.putIntArray(ARG_LOCATION, screenLocation);
        args.putInt(ARG_WIDTH, thumbnailWidth);
        args.putInt(ARG_HEIGHT, thumbnailHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The pager is built in code and is the whole view; no layout is inflated.
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new PickerPagerAdapter(args.getStringArrayList(ARG_PATHS)));
        viewPager.setCurrentItem(args.getInt(ARG_INDEX));
        return viewPager;
    }

    /**
     * Shrinks the pager towards the tapped thumbnail, then runs endAction.
     */
    public void runExitAnimation(final Runnable endAction) {
        Bundle args = getArguments();
        int[] location = args.getIntArray(ARG_LOCATION);
        // Without a created and measured pager there is no view to shrink and the scale factors
        // would divide by zero, so endAction still runs, but at once.
        if (viewPager == null || location == null || viewPager.getWidth() == 0) {
            endAction.run();
            return;
        }
        // The pivot sits at the top-left corner, so the scale shrinks towards that corner and the
        // translation then moves the corner to the thumbnail. A 1080-px-wide pager and a 270-px
        // thumbnail give scaleX 0.25. The translation adds to the pager's laid-out position.
        viewPager.setPivotX(0);
        viewPager.setPivotY(0);
        // The animator starts by itself without start(), and withEndAction runs endAction on the
        // main thread once the shrink and fade finish.
        viewPager.animate()
                .setDuration(ANIMATION_DURATION)
                .scaleX((float) args.getInt(ARG_WIDTH) / viewPager.getWidth())
                .scaleY((float) args.getInt(ARG_HEIGHT) / viewPager.getHeight())
                .translationX(location[0])
                .translationY(location[1])
                .alpha(0f)
                .withEndAction(endAction);
    }
}
