/*
 * Checks that the first launch, through Launch.land(), lands on AddActivity rather than on another
 * screen.
 */
package net.zennelia.lutec;

import net.zennelia.lutec.activity.AddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchLandsOnAddActivity() throws Exception {
        assertEquals(AddActivity.class, Launch.land().getClass());
    }
}
