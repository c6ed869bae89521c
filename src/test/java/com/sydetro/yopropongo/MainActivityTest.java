/*
 * Launches MainActivity, runs the first sync through TestSupport and waits until the proposal list
 * shows at least six titles, then prints them. It then picks the councilmen menu item and waits
 * until the container holds a CouncilMenFragment whose list shows five names; it prints those and
 * checks the header text.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.sydetro.yopropongo.ui.MainActivity;
import com.sydetro.yopropongo.ui.fragments.CouncilMenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 1, the start, against the backend stand-in: the launcher, its first sync, and its menu. It
 * prints what the screen shows, so it is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void afterTheFirstSyncTheProposalsShowAndTheMenuReachesTheCouncilmen() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.sync(activity);

        final ListView proposals = (ListView) activity.findViewById(R.id.listView);
        // Rows fill in only after the sync's data arrives, so the test polls the list instead of
        // reading it at once.
        TestSupport.await(() -> TestSupport.rows(proposals, R.id.lblTitle).size() >= 6);
        List<String> titles = TestSupport.rows(proposals, R.id.lblTitle);
        // Printed so a run of this test shows on the console what the screen lists.
        System.out.println("Proposals shown after the first sync:\n  " + String.join("\n  ", titles));
        assertTrue(titles.contains("Ampliación del alumbrado público en Cotahuma"));

        shadowOf(activity).clickMenuItem(R.id.action_councilmen);
        // Both conditions are needed because the fragment swap and its list's load finish at
        // different times. listView is looked up again because the new fragment brings its own
        // list.
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CouncilMenFragment
                && TestSupport.rows((ListView) activity.findViewById(R.id.listView), R.id.lblFullName).size() == 5);
        List<String> councilmen = TestSupport.rows((ListView) activity.findViewById(R.id.listView), R.id.lblFullName);
        System.out.println("Councilmen after the menu's switch:\n  " + String.join("\n  ", councilmen));
        assertTrue(councilmen.contains("Carlos Mamani Quispe"));
        assertEquals("CONCEJO MUNICIPAL DE LA PAZ", ((TextView) activity.findViewById(R.id.headerTitle)).getText());
    }
}
