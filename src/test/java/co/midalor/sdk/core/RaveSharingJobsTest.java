/*
 * Checks the sharing manager through two recording test connect plugins, registered before each
 * test under the keys Facebook and Twitter. The first test builds a contact list with one contact
 * for each plugin, shares to every plugin and then to one named plugin, and reads back what each
 * plugin was asked to share. The second test checks that posts and tweets reach the right plugin,
 * that a post to a provider with no registered plugin fails, and how the share-install id is kept
 * and cleared. The guest SdkTestKit rule supplies the initialized SDK that both tests run against.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.TestConnectPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing jobs (MidaLor.sharingManager) through connect plugins: share with contacts, post,
 * tweet, and the share-install id.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveSharingJobsTest {

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();
    private TestConnectPlugin facebook;
    private TestConnectPlugin twitter;

    @Before
    public void start() throws Exception {
        facebook = new TestConnectPlugin("Facebook");
        twitter = new TestConnectPlugin("Twitter");
        // Registration runs before every test, so both providers are present when the sharing
        // manager looks for plugins; Google+ is never registered, and the failed post below
        // depends on that.
        RaveAuthentication.registerConnectPlugin(facebook);
        RaveAuthentication.registerConnectPlugin(twitter);
    }

    @Test
    public void shareWithContactsThroughEveryPlugin() throws Exception {
        // Bob is a contact on Facebook (fb42); Tom is known on Twitter only.
        SdkTestKit.User bob = kit.otherUser("bob@example.com", "Bob");
        // Connecting the other account with this token gives it the facebook id fb42, which its
        // contact later carries as the external id handed to the facebook plugin.
        bob.call("POST", "me/connect/facebook", new JSONObject().put("facebook", new JSONObject().put("token", "fbtoken:demo:fb42")));
        bob.call("PUT", "me", new JSONObject().put("user", new JSONObject().put("username", "bobby")));
        // Adding by username and then running updateAll fills the contacts that getAll returns;
        // they are copied into a new list so that a hand-made twitter contact can be appended.
        ok(l -> RaveContacts.addContactsByUsername(List.of("bobby"), l));
        ok(RaveContacts::updateAll);
        List<RaveContact> contacts = new ArrayList<>(RaveContacts.getAll());
        contacts.add(MidaLor.contactsManager.createContactInstance("Twitter", "tw9", "Tom", null));

        Result<List<RaveSharingManager.RaveShareRequest>> shared = new Result<>();
        MidaLor.sharingManager.share(contacts, "Race me", "Beat my time", shared::done);
        List<RaveSharingManager.RaveShareRequest> requests = shared.ok();
        // The test expects one request for each plugin that received contacts, in the order
        // Facebook then Twitter.
        assertEquals(List.of("Facebook", "Twitter"), requests.stream().map(r -> r.providerKey).toList());
        assertEquals(List.of("Facebook-share-1"), requests.get(0).shareIds);
        // Each recorded share is an array holding the external ids, then the title, then the
        // message.
        assertArrayEquals(new Object[] {List.of("fb42"), "Race me", "Beat my time"}, facebook.shares.get(0));
        assertEquals(List.of("tw9"), twitter.shares.get(0)[0]);

        Result<List<RaveSharingManager.RaveShareRequest>> via = new Result<>();
        MidaLor.sharingManager.shareVia("Twitter", contacts, "Race me", "Beat my time", via::done);
        assertEquals(List.of("tw9"), via.ok().get(0).externalIds);
        // shareVia reaches only the named plugin, so twitter now holds two recorded shares and
        // facebook still holds one.
        assertEquals(2, twitter.shares.size());
        assertEquals(1, facebook.shares.size());
    }

    @Test
    public void postsTweetsAndTheShareInstallId() throws Exception {
        ok(l -> MidaLor.sharingManager.postToFacebook("New record", l));
        ok(l -> MidaLor.sharingManager.postToFacebookWithImage("New record", "file:///record.png", l));
        ok(l -> MidaLor.sharingManager.tweetWithImage("Lap time", "file:///lap.png", l));
        // A recorded post is an array with null in the first slot, then the text, then the image
        // URI, or null when no image was given.
        assertArrayEquals(new Object[] {null, "New record", null}, facebook.posts.get(0));
        assertArrayEquals(new Object[] {null, "New record", "file:///record.png"}, facebook.posts.get(1));
        assertArrayEquals(new Object[] {null, "Lap time", "file:///lap.png"}, twitter.posts.get(0));
        Result<Object> noPlugin = new Result<>();
        MidaLor.sharingManager.postToGooglePlusWithImage("New record", "file:///record.png", noPlugin::done);
        assertEquals("Provider [Google+] not available", noPlugin.await().error.getMessage());

        // The plugin's id wins and is kept; once the plugin has none, the kept one answers until cleared.
        facebook.shareInstallId = "ref-1";
        assertEquals("ref-1", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        facebook.shareInstallId = null;
        assertEquals("ref-1", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        MidaLor.sharingManager.clearExternalIdForShareInstall("Facebook");
        assertNull(MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        assertNull(MidaLor.sharingManager.getExternalIdForShareInstall("Nowhere"));
    }
}
