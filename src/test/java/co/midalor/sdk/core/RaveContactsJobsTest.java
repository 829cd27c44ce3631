/*
 * Exercises the contacts facade in three areas. Contacts are added by username and by e-mail,
 * refreshed into the cache and deleted. The cached lists for this app, another app and Facebook
 * are filtered. External contacts and invites are routed through registered connect plugins. Kit
 * users change server state directly between facade calls, and each cached read follows the update
 * call that fills it.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.TestConnectPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * RaveContacts jobs: adding, listing and deleting contacts on the stand-in server, the cached
 * lists (all, per app, this app, Facebook), and external contacts and invites through connect plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveContactsJobsTest {

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();
    private SdkTestKit.User bob;
    private SdkTestKit.User carol;

    @Before
    public void start() throws Exception {
        bob = kit.otherUser("bob@example.com", "Bob");
        // Gives Bob the username bobby so addContactsByUsername can find him; Carol is reached
        // only through her e-mail.
        bob.call("PUT", "me", new JSONObject().put("user", new JSONObject().put("username", "bobby")));
        carol = kit.otherUser("carol@example.com", "Carol");
    }

    @Test
    public void addByUsernameAndEmailListAndDelete() throws Exception {
        // Carol is not a contact yet, so lookup by her id gives null.
        assertNull(new RaveContacts().getContactByRaveId(carol.uuid));
        ok(l -> RaveContacts.addContactsByUsername(List.of("bobby"), l));
        ok(l -> RaveContacts.addPhoneBookContactsByEmail(List.of("carol@example.com"), l));
        ok(RaveContacts::updateAll);
        List<RaveContact> all = RaveContacts.getAll();
        // The asserted order matches the order of the adds: Bob by username first, then Carol by
        // e-mail, and the index checks below rely on it.
        assertEquals(2, all.size());
        RaveContact first = all.get(0);
        assertEquals(bob.uuid, first.getRaveId());
        assertTrue(first.isMidaLor());
        // The contact added through the phone book e-mail path is flagged as an e-mail contact,
        // while Bob, matched by username, is flagged as a MidaLor user.
        assertTrue(all.get(1).isEmail());
        assertEquals("Carol", new RaveContacts().getContactByRaveId(carol.uuid).getDisplayName());

        ok(l -> RaveContacts.deleteContact(bob.uuid, l));
        // The delete already shrinks the cached list before any refresh, leaving only Carol; the
        // later updateAll shows the server agrees.
        assertEquals(List.of(carol.uuid), List.of(RaveContacts.getAll().get(0).getRaveId()));
        ok(RaveContacts::updateAll);
        assertEquals(1, RaveContacts.getAll().size());
    }

    @Test
    public void contactsUsingAnAppAndFacebookContacts() throws Exception {
        // Bob becomes a friend of the current user, and he then shows up as a contact using this
        // application.
        befriend(bob);
        ok(RaveContacts::updateAllUsingThisApplication);
        assertEquals(bob.uuid, RaveContacts.getAllUsingThisApplication().get(0).getRaveId());
        ok(l -> RaveContacts.updateAllUsingApplication("other-app", l));
        // other-app yields one contact, while third-app was never refreshed, so its cached list is
        // empty.
        assertEquals(1, RaveContacts.getAllUsingApplication("other-app").size());
        assertTrue(RaveContacts.getAllUsingApplication("third-app").isEmpty());

        // Carol is a contact the server knows from Facebook.
        kit.asMe().call("POST", "me/contacts", new JSONObject().put("source", "facebook").put("uuids", new JSONArray().put(carol.uuid)));
        // Carol was never added through the facade here, so she reaches the Facebook list only
        // through the source the server stored.
        ok(RaveContacts::updateFacebook);
        List<RaveContact> facebook = RaveContacts.getFacebook();
        assertEquals(1, facebook.size());
        assertEquals(carol.uuid, facebook.get(0).getRaveId());
        assertTrue(facebook.get(0).isFacebook());

        // The contact is removed on the server alone; the next updateFacebook drops her from the
        // cache.
        kit.asMe().call("DELETE", "me/contacts", new JSONObject().put("user", new JSONObject().put("uuid", carol.uuid)));
        ok(RaveContacts::updateFacebook);
        assertTrue(RaveContacts.getFacebook().isEmpty());
    }

    @Test
    public void externalContactsFromPluginsWithAFilter() throws Exception {
        // Bob, on Facebook as fb42, uses this app (a friend); Dan is only on Facebook.
        bob.call("POST", "me/connect/facebook", new JSONObject().put("facebook", new JSONObject().put("token", "fbtoken:demo:fb42")));
        // Bob's fb42 id is now linked on the server to a friend who uses the app, which is what
        // the filters below test against.
        befriend(bob);
        TestConnectPlugin facebook = new TestConnectPlugin("Facebook");
        facebook.contacts = List.of(MidaLor.contactsManager.createContactInstance("Facebook", "fb42", "Bob", null),
                MidaLor.contactsManager.createContactInstance("Facebook", "fb77", "Dan", null));
        RaveAuthentication.registerConnectPlugin(facebook);

        // INCLUDE_ALL keeps both plugin contacts, EXCLUDE_USING_APP drops Bob as an app user, and
        // INCLUDE_ONLY_USING_APP keeps only him.
        assertEquals(List.of("Bob", "Dan"), names(external("Facebook", RaveContactsManager.RaveContactsFilter.INCLUDE_ALL)));
        assertEquals(List.of("Dan"), names(external("Facebook", RaveContactsManager.RaveContactsFilter.EXCLUDE_USING_APP)));
        assertEquals(List.of("Bob"), names(external("Facebook", RaveContactsManager.RaveContactsFilter.INCLUDE_ONLY_USING_APP)));

        // From all plugins: one that fails is left out, one that is not ready is skipped.
        TestConnectPlugin failing = new TestConnectPlugin("Failing");
        // The Failing plugin answers its contact fetch with this error instead of a list.
        failing.contactsError = new RaveException("offline");
        RaveAuthentication.registerConnectPlugin(failing);
        TestConnectPlugin notReady = new TestConnectPlugin("Later") {
            @Override
            public boolean getLastKnownReadiness() {
                return false;
            }
        };
        notReady.contacts = List.of(MidaLor.contactsManager.createContactInstance("Later", "l1", "Eve", null));
        RaveAuthentication.registerConnectPlugin(notReady);
        Result<List<RaveContact>> fromAll = new Result<>();
        // Only Facebook's two contacts come through; Eve never appears even though the Later
        // plugin has contacts set.
        RaveContacts.fetchExternalFromAll(RaveContactsManager.RaveContactsFilter.INCLUDE_ALL, fromAll::done);
        assertEquals(List.of("Bob", "Dan"), names(fromAll.ok()));

        Result<List<RaveContact>> unknown = new Result<>();
        RaveContacts.fetchExternalFrom("Nowhere", RaveContactsManager.RaveContactsFilter.INCLUDE_ALL, unknown::done);
        // An unregistered provider name gives a null value and an error that names the provider.
        assertNull(unknown.await().value);
        assertEquals("Provider [Nowhere] not available", unknown.error.getMessage());
    }

    @Test
    public void inviteThroughAProvider() throws Exception {
        TestConnectPlugin facebook = new TestConnectPlugin("Facebook");
        RaveAuthentication.registerConnectPlugin(facebook);
        // Ann belongs to Google, so an invite through Facebook passes only fb77 and leaves her
        // out.
        List<RaveContact> invitees = List.of(MidaLor.contactsManager.createContactInstance("Facebook", "fb77", "Dan", null),
                MidaLor.contactsManager.createContactInstance("Google", "ann@example.com", "Ann", null));
        ok(l -> RaveContacts.inviteToAppVia("Facebook", invitees, "Come and play", l));
        // shares holds one array per share call; index 0 has the contact ids and index 2 the
        // message.
        assertEquals(List.of("fb77"), facebook.shares.get(0)[0]);
        assertEquals("Come and play", facebook.shares.get(0)[2]);

        Result<Object> unknown = new Result<>();
        RaveContacts.inviteToAppVia("Twitter", invitees, "Come and play", unknown::done);
        assertEquals("Provider [Twitter] not available", unknown.await().error.getMessage());
    }

    private void befriend(SdkTestKit.User other) throws Exception {
        // The other user sends a request to the current user, whose id me() gives, and the facade
        // accepts it.
        other.call("POST", "me/friends/app._friends/requests", new JSONObject().put("friend_uuid", me()));
        ok(l -> RaveFriends.acceptFriendRequest("app._friends", other.uuid, l));
    }

    private static List<RaveContact> external(String plugin, RaveContactsManager.RaveContactsFilter filter) {
        Result<List<RaveContact>> contacts = new Result<>();
        RaveContacts.fetchExternalFrom(plugin, filter, contacts::done);
        return contacts.ok();
    }

    private static List<String> names(List<RaveContact> contacts) {
        return contacts.stream().map(RaveContact::getDisplayName).toList();
    }
}
