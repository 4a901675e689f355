/*
 * Checks a single launch: the application is App, and the main layout shows the start button and
 * the terms text taken from resources.
 */
package com.zalvabex.chatstranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void launchShowsTheMainLayoutWithStartButtonAndTerms() {
        launch();

        // Robolectric builds this application from the manifest, so the check confirms App is the
        // one declared there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStartChat).getVisibility());
        assertEquals(activity.getString(R.string.terms_and_condition),
                ((TextView) activity.findViewById(R.id.textview_terms)).getText().toString());
    }
}
