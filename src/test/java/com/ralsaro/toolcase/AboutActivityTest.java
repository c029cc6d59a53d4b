/*
 * Starts the About screen under Robolectric and checks its name and version text, then taps the
 * icon and checks which activity is launched next.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public Screens screens = new Screens();

    @Test
    public void showsNameAndVersionAndTheIconStartsTheGame() {
        AboutActivity activity = screens.start(AboutActivity.class).get();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.about_name)).getText().toString());
        // The expected text is the about_version format filled with the test build's versionName.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        activity.findViewById(R.id.about_icon).performClick();
        // The shadow records the launch intent instead of starting the activity, so the test reads
        // its target class.
        assertEquals(BreakoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
