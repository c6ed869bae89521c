/*
 * Saves hand-written JSON pages for councils, councilmen, commissions and proposals through each
 * model's savePagesOnProvider, then reads them back with the models' static look-ups on the same
 * application context. pages() wraps each body in a PageResponse, so one list can span several
 * pages. A body that is not JSON is placed before a good page to show that saving carries on past
 * it. The second test checks that IDs never stored give null rather than an empty model.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.sydetro.yopropongo.models.Attachment;
import com.sydetro.yopropongo.models.Commission;
import com.sydetro.yopropongo.models.Council;
import com.sydetro.yopropongo.models.CouncilLink;
import com.sydetro.yopropongo.models.CouncilMan;
import com.sydetro.yopropongo.models.Macrodistrict;
import com.sydetro.yopropongo.models.Proposal;
import com.sydetro.yopropongo.networking.responses.PageResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 3: pages saved through the models into the Provider of the manifest, read back through the
 * models' look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Shared by both tests; its content resolver is what the models write to and query.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one PageResponse per body, in argument order.
     */
    static ArrayList<PageResponse> pages(String... bodies) {
        ArrayList<PageResponse> pages = new ArrayList<>();
        for (String body : bodies) {
            PageResponse page = new PageResponse();
            page.setBody(body);
            pages.add(page);
        }
        return pages;
    }

    @Test
    public void pagesOfEveryListAreSavedAndReadBack() {
        // The bodies use single-quoted strings, which org.json's parser accepts.
        Council.savePagesOnProvider(context, pages(
                "[{'id':1,'name':'Concejo','department':'La Paz','creation_date':'2015-05-01','president':7,"
                        + "'vice_president':8,'secretary':9,'vocal_a':10,'vocal_b':11,'logo':'http://x/l.png'}]"));
        // Two pages for one list, one councilman on each, with nested links and a macrodistrict
        // object.
        CouncilMan.savePagesOnProvider(context, pages(
                "[{'id':7,'first_name':'Ana','last_name':'Rojas','email':'ana@x.org','avatar':'','bio':'Bio',"
                        + "'town_council':1,'agrupation':'MAS','links':[{'id':3,'type':'Twitter','url':'http://t/ana'}],"
                        + "'macrodistrict':{'id':4,'name':'Centro'}}]",
                "[{'id':8,'first_name':'Luis','last_name':'Paz','email':'l@x.org','avatar':'','bio':'',"
                        + "'town_council':1,'agrupation':'UN','links':[],'macrodistrict':{'id':5,'name':'Sur'}}]"));
        Commission.savePagesOnProvider(context, pages(
                "[{'id':2,'name':'Salud','description':'Hospitales','creation_date':'2016-01-02','town_council':1,"
                        + "'president':8,'secretary':7,'vocal':9,'cover':'http://x/c.png'}]"));
        // The unparseable first page must not stop the second from being saved, as the look-up of
        // proposal 5 below shows.
        Proposal.savePagesOnProvider(context, pages("not json",
                "[{'id':5,'title':'Parque','summary':'Un parque','commissions':'2','councilmen':'7','views':3,"
                        + "'average':4.5,'rate':0,'attachments':[{'id':6,'name':'plano.pdf','file':'http://x/p.pdf'}]}]"));

        Council council = Council.getFirstCouncil(context);
        assertEquals("Concejo", council.name);
        assertEquals(11, council.vocal_b);
        assertEquals("http://x/l.png", Council.getByID(context, 1).logo);

        CouncilMan ana = CouncilMan.getByID(context, 7);
        assertEquals("Rojas", ana.last_name);
        // The nested macrodistrict object is stored as its id, 4, and its name is read back
        // through Macrodistrict.getByID.
        assertEquals(4, ana.macrodistrict);
        assertEquals("Sur", Macrodistrict.getByID(context, CouncilMan.getByID(context, 8).macrodistrict).getName());
        // The cursor is moved to its first row by hand and closed after use; fromCursor reads
        // whatever row is current.
        Cursor links = CouncilLink.getLinkByUser(context, 7);
        links.moveToFirst();
        assertEquals("http://t/ana", CouncilLink.fromCursor(links).url);
        links.close();
        // Councilman 7 is the council's president and commission 2's secretary, so his position
        // names both roles, council first.
        assertEquals("Presidente del Concejo, Secretario de la Salud", ana.getPosition(context));
        // Two IDs with two role keys give two entries; empty lists give null, not an empty list.
        assertEquals(2, CouncilMan.makeDirective(context, new ArrayList<>(Arrays.asList(7, 8)),
                new ArrayList<>(Arrays.asList("president", "vice_president"))).size());
        assertNull(CouncilMan.makeDirective(context, new ArrayList<Integer>(), new ArrayList<String>()));

        Commission commission = Commission.getByID(context, 2);
        assertEquals("Hospitales", commission.description);
        assertEquals("2016-01-02", commission.creation_date);
        assertEquals("Salud", Commission.getAllByCouncilIDy(context, 1).get(0).name);
        assertEquals(1, Commission.getAllAsArray(context).size());

        Proposal proposal = Proposal.getByID(context, 5);
        assertEquals("Parque", proposal.title);
        assertEquals(4.5, proposal.average, 0);
        // attachs counts the nested attachments, one here, while the attachment itself is read
        // back by proposal ID below.
        assertEquals(1, proposal.attachs);
        Cursor attachs = Attachment.getAttachsByProposalID(context, 5);
        attachs.moveToFirst();
        assertEquals("plano.pdf", Attachment.fromCursor(attachs).name);
        attachs.close();
    }

    @Test
    public void lookUpsOfAnIdThatIsNotStoredFindNothing() {
        // Every getByID returns null for an ID that was never saved.
        assertNull(Council.getByID(context, 404));
        assertNull(CouncilMan.getByID(context, 404));
        assertNull(Commission.getByID(context, 404));
        assertNull(Proposal.getByID(context, 404));
    }
}
