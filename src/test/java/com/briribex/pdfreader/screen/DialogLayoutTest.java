/*
 * Starts DialogTipActivity with content, ok and "cancle" extras and no title, then checks that the
 * inflated views show the given texts and that the title view is GONE.
 */
package com.briribex.pdfreader.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The build's resources reach Robolectric: an Activity of the app inflates its layout made by aapt.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogLayoutTest {

    @Test
    public void tipDialogShowsItsTextsAndHidesAnEmptyTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogTipActivity.class)
                .putExtra("content", "Delete this file?")
                .putExtra("ok", "Delete")
                .putExtra("cancle", "Keep");
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before findViewById is called.
        DialogTipActivity activity = Robolectric.buildActivity(DialogTipActivity.class, intent).setup().get();

        assertEquals("Delete this file?", ((TextView) activity.findViewById(R.id.tv_dialogtip_content)).getText().toString());
        assertEquals("Delete", ((TextView) activity.findViewById(R.id.tv_dialogtip_ok)).getText().toString());
        // No title extra was given, so the title view must be hidden rather than shown empty.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_dialogtip_title).getVisibility());
    }
}
