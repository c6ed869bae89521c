/*
 * Calls SessionManager, StringUtils and IDCollection directly. The session's token and user
 * survive into a new SessionManager over the same application context until logoutUser; ID lists
 * are comma-separated strings that gain an ID only once and turn into OR selections; and the MD5
 * helper yields zero-padded hex.
 */
package com.sydetro.yopropongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydetro.yopropongo.models.IDCollection;
import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.utils.SessionManager;
import com.sydetro.yopropongo.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: the helpers other code may call.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void theSessionKeepsItsTokenAndUserUntilSignOut() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // With no session stored, makeSignature returns null rather than a header string.
        assertNull(session.makeSignature());
        User user = new User();
        user.is_councilman = true;
        user.favorited_proposals = "3";
        session.createSession("abc", user);
        assertEquals("Token abc", session.makeSignature());
        assertTrue(session.isCounciMan());

        session.setFavoritedDemands(StringUtils.addIDtoCollection(session.getFavoritedDemands().toString(), 12));
        // Reading through a new SessionManager shows that the favorites change was persisted, not
        // just held by this instance.
        assertEquals("12, 3", new SessionManager(RuntimeEnvironment.getApplication()).getUser().favorited_proposals);

        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertNull(session.getUser());
    }

    @Test
    public void idCollectionsAddOnceAndBecomeSelections() {
        assertEquals("3, 5", StringUtils.addIDtoCollection("3", 5));
        assertEquals("4", StringUtils.addIDtoCollection("", 4));
        // Adding an ID that is already present leaves the string unchanged.
        assertEquals("3, 5", StringUtils.addIDtoCollection("3, 5", 5));
        IDCollection ids = new IDCollection("3, 7");
        ids.remove(3);
        assertEquals("7", ids.toString());
        assertEquals("id=1 OR id=2", StringUtils.selectionFromString("id", "1, 2"));
        // A single ID yields null, so only lists of two or more become an OR selection.
        assertNull(StringUtils.selectionFromString("id", "1"));
    }

    @Test
    public void md5KeepsTheLeadingZeroOfEachByte() {
        // The expected digest begins with "0c", so a byte below 16 must still be written as two
        // hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StringUtils.getMD5FromString("a"));
    }
}
