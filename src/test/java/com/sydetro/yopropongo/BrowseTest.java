/*
 * Robolectric tests of the browsing screens: the main proposals list with pull-to-refresh, the
 * header and search, then the councilmen and commissions lists and the screens they open.
 * TestSupport.rows gives the texts under one view id across a list's rows. Loading is
 * asynchronous, so rowsOnceShown waits for a minimum row count. storeOthers adds records that lie
 * outside what the screens should show, so the tests can check that they are left out.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetro.yopropongo.models.CouncilMan;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.ui.CouncilManDetailActivity;
import com.sydetro.yopropongo.ui.MainActivity;
import com.sydetro.yopropongo.ui.ProposalsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Jobs 4, 7, 8, 9 and 10 against the backend stand-in: the proposals list, the councilmen, a
 * councilman's detail and proposals, and the commissions with theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Waits until the list holds at least atLeast rows, then reads it again; for example, it waits
     * for 6 titles before searching the proposals.
     */
    private static List<String> rowsOnceShown(final MainActivity activity, int textId, final int atLeast) {
        TestSupport.await(() -> TestSupport.rows((ListView) activity.findViewById(R.id.listView), textId).size() >= atLeast);
        return TestSupport.rows((ListView) activity.findViewById(R.id.listView), textId);
    }

    /**
     * A councilman of another council, and a proposal for commission 12 and councilman 15.
     */
    private void storeOthers() {
        // Councilman 15 belongs to town_council 2, so his absence from the councilmen list shows
        // that the list is limited to one council.
        CouncilMan.savePagesOnProvider(context, LocalStoreTest.pages("[{'id':15,'first_name':'Otro','last_name':'Concejo',"
                + "'email':'o@x.org','avatar':'','bio':'','town_council':2,'agrupation':'UN','links':[],"
                + "'macrodistrict':{'id':9,'name':'Norte'}}]"));
        // Proposal 99 points at commission 12 and councilman 15; the commission test asserts it
        // does not appear among the proposals of the commission it opens.
        Proposal.savePagesOnProvider(context, LocalStoreTest.pages("[{'id':99,'title':'Otra propuesta','summary':'',"
                + "'commissions':'12','councilmen':'15','views':0,'average':0,'rate':0,'attachments':[]}]"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void proposalsPullToRefreshSearchByTitleAndShowTheirHeader() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any refresh or sync, the headers hold their default texts and the list is empty.
        assertEquals("PROPUESTAS", text(activity, R.id.headerTitle));
        assertEquals("PROPUESTAS CIUDADANAS", text(activity, R.id.headerSubtitle));
        assertTrue(TestSupport.rows((ListView) activity.findViewById(R.id.listView), R.id.lblTitle).isEmpty());

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.contentRefresh);
        // Refreshing is turned on first, so the later wait for it to stop shows the activity
        // switched it off when loading ended.
        refresh.setRefreshing(true);
        // No swipe is performed; the listener is read from the layout's private mListener field
        // and called just as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(rowsOnceShown(activity, R.id.lblTitle, 6).contains("Huertos urbanos en escuelas fiscales"));
        TestSupport.await(() -> !refresh.isRefreshing());

        // After a sync, a new main screen shows the council's name as its subtitle.
        TestSupport.sync(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("CONCEJO MUNICIPAL DE LA PAZ", text(activity, R.id.headerSubtitle));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search_proposal).getActionView();
        // The query differs in case, including the accented letter, from "Ciclovía en la avenida 6
        // de Agosto". The wait for that single title shows the search ignores case and filters out
        // every other proposal; false means the query is typed, not submitted.
        search.setQuery("cicloVÍA", false);
        final MainActivity searched = activity;
        TestSupport.await(() -> TestSupport.rows((ListView) searched.findViewById(R.id.listView), R.id.lblTitle)
                .equals(Arrays.asList("Ciclovía en la avenida 6 de Agosto")));
    }

    @Test
    public void aCouncilmanOpensWithHisGroupPositionLinksAndProposals() throws Exception {
        TestSupport.sync(context);
        storeOthers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_councilmen);
        List<String> names = rowsOnceShown(main, R.id.lblFullName, 5);
        assertFalse(names.contains("Otro Concejo"));
        assertEquals("CONCEJO MUNICIPAL DE LA PAZ", text(main, R.id.headerTitle));
        // The councilmen screen hides the padding block under the header.
        assertEquals(View.GONE, main.findViewById(R.id.paddingBlock).getVisibility());

        ListView list = (ListView) main.findViewById(R.id.listView);
        int row = names.indexOf("Roberto Gutiérrez Salinas");
        // getView builds a fresh row, whose bindView sets the click listener. The adapter starts
        // the detail from a non-activity context, so the intent is read from the application's
        // shadow.
        list.getAdapter().getView(row, null, list).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CouncilManDetailActivity detail = Robolectric.buildActivity(CouncilManDetailActivity.class, opened).setup().get();
        // The detail shows this councilman's group and loads the flag from R.drawable.sol.
        assertEquals("SOL.BO", text(detail, R.id.lblGroup));
        assertEquals(R.drawable.sol, shadowOf(((ImageView) detail.findViewById(R.id.imgFlag)).getDrawable()).getCreatedFromResId());
        assertEquals("Segundo vocal del Concejo Municipal de La Paz, Secretario de la Comisión de Infraestructura y Obras Públicas, "
                + "Vocal de la Comisión de Medio Ambiente", text(detail, R.id.lblPosition));
        LinearLayout links = (LinearLayout) detail.findViewById(R.id.social_buttons);
        // Five link buttons are shown, and the first one opens its link with ACTION_VIEW.
        assertEquals(5, links.getChildCount());
        links.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());

        detail.findViewById(R.id.btnShowProposals).performClick();
        Intent proposals = shadowOf(detail).getNextStartedActivity();
        final ProposalsActivity his = Robolectric.buildActivity(ProposalsActivity.class, proposals).setup().get();
        // Sets are compared because the order of his proposals is not fixed.
        TestSupport.await(() -> new HashSet<>(TestSupport.rows((ListView) his.findViewById(R.id.listView), R.id.lblTitle))
                .equals(new HashSet<>(Arrays.asList("Reciclaje diferenciado en mercados", "Ciclovía en la avenida 6 de Agosto"))));
    }

    @Test
    public void aCommissionOpensItsProposals() throws Exception {
        TestSupport.sync(context);
        storeOthers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_commissions);
        List<String> commissions = rowsOnceShown(main, R.id.lblTitle, 3);
        assertEquals("COMISIONES", text(main, R.id.headerTitle));

        ListView list = (ListView) main.findViewById(R.id.listView);
        // The click swaps ProposalsFragment into the same container, so the main screen's listView
        // now lists that commission's proposals.
        list.getAdapter().getView(commissions.indexOf("Comisión de Infraestructura y Obras Públicas"), null, list).performClick();
        List<String> titles = rowsOnceShown(main, R.id.lblTitle, 3);
        assertTrue(titles.containsAll(Arrays.asList("Ampliación del alumbrado público en Cotahuma",
                "Ciclovía en la avenida 6 de Agosto", "Semaforización inteligente en el centro")));
        // A proposal of another commission, and proposal 99 of commission 12, must both be absent.
        assertFalse(titles.contains("Huertos urbanos en escuelas fiscales"));
        assertFalse(titles.contains("Otra propuesta"));
    }
}
