/*
 * Implements the contacts manager by handing work to the shared me-manager, friends manager,
 * connect plugins and sharing manager reached through MidaLor. Each write or refresh first
 * registers a completion callback on the me-manager and then issues its request, so the request's
 * result is reported to the caller's listener. Reads are synchronous loads from the me-manager's
 * cache, with each cached contact wrapped in RaveContactImpl. External fetches go through connect
 * plugins and merge their lists. The merged list can then be filtered against this application's
 * cached friends, which are refreshed first, before the contacts listener is called through
 * callSafely.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class RaveContactsManagerImpl extends RaveCoreSupport implements
		RaveContactsManager, RaveCoreContacts {

	protected static final String TAG = RaveContactsManagerImpl.class.getName();

	public RaveContactsManagerImpl(Context ctx) {
		super(ctx);
	}

	/**
	 * INCLUDE_ALL hands the list straight on. Any other filter first refreshes this application's
	 * friends and then keeps a contact according to whether it matches one of them.
	 * EXCLUDE_USING_APP keeps the non-matching contacts, and every other filter value keeps only
	 * the matching ones. If the refresh fails, the listener gets a null list and the exception.
	 */
	private void filterContactsAndCallback(final RaveContactsFilter filter,
			final List<RaveContact> combinedContacts,
			final RaveContactsListener listener) {
		if (filter != RaveContactsFilter.INCLUDE_ALL) {
			updateAllUsingThisApplication(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException e) {
					if (e != null) {
						callSafely(TAG, listener, null, e);
					} else {
						List<RaveContact> allUsingThisApplication = getAllUsingThisApplication();
						List<RaveContact> list = new ArrayList<RaveContact>();

						for (RaveContact contact : combinedContacts) {
							boolean isUsingApp = isContactOfAny(
									allUsingThisApplication, contact);
							if (filter == RaveContactsFilter.EXCLUDE_USING_APP) {
								if (!isUsingApp) {
									list.add(contact);
								}
							} else {
								if (isUsingApp) {
									list.add(contact);
								}
							}
						}
						callSafely(TAG, listener, list, null);
					}
				}
			});
		} else {
			callSafely(TAG, listener, combinedContacts, null);
		}
	}

	/**
	 * A null or empty input gives an empty, mutable list rather than null, so callers can iterate
	 * over the result without a check.
	 */
	private static List<RaveContact> getRaveContacts(List<Contact> list) {
		ArrayList<RaveContact> raveContacts = new ArrayList<RaveContact>();
		if (list != null && !list.isEmpty()) {
			for (Contact c : list) {
				raveContacts.add(new RaveContactImpl(c));
			}
		}
		return raveContacts;
	}

	/**
	 * Two contacts match when both map the key to equal, non-null ids. For example, both mapping
	 * "Facebook" to "42" is a match. A list entry without that key is skipped. If the contact
	 * lacks the key, equals(null) is false, so it never matches.
	 */
	private static boolean isContactOf(String externalIdKey,
			List<RaveContact> list, RaveContact contact) {
		for (RaveContact c : list) {
			String idAt = c.getExternalIds().get(externalIdKey);
			if (idAt != null && idAt.equals(contact.getExternalIds().get(externalIdKey))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The keys are tried in order and the check stops at the first match, so a Facebook id match
	 * means the Google keys are never looked at.
	 */
	private static boolean isContactOfAny(List<RaveContact> list,
			RaveContact contact) {
		return (isContactOf("Facebook", list,
				contact))
				|| (isContactOf("Google+", list,
						contact))
				|| (isContactOf("Google", list,
						contact));
	}

	@Override
	public void addContactsByUsername(List<String> usernames,
			RaveCompletionListener listener) {
		assertInitialized();
		// The callback has to be registered before postContacts so that this request's outcome
		// reaches the given listener.
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager()
				.getMeManager()
				.postContacts(ContactsSource.GG, ContactsPostField.USERNAMES,
						usernames);
	}

	@Override
	public void addPhoneBookContactsByEmail(List<String> emails,
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor
				.getManager()
				.getMeManager()
				.postContacts(ContactsSource.CONTACTS, ContactsPostField.EMAILS,
						emails);
	}

	/**
	 * A null listener is ignored. Anything the listener throws is logged and swallowed, so a
	 * faulty listener cannot break the callback chain that called it.
	 */
	protected void callSafely(String tag, RaveContactsListener listener,
			List<RaveContact> contacts, RaveException e) {
		if (listener != null) {
			try {
				listener.onComplete(contacts, e);
			} catch (Throwable t) {
				RaveLog.e(
						tag,
						"Error calling onComplete for listener "
								+ listener.getClass().getName(), t);
			}
		}
	}

	@Override
	public RaveContact createContactInstance(String externalSource,
			String externalId, String name, String email) {
		return new RaveContactImpl(externalSource, externalId, name, email);
	}

	@Override
	public void deleteContact(String contactId, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager()
				.deleteContact(contactId);
	}

	@Override
	public void fetchExternalFrom(final String connectType,
			final RaveContactsFilter filter, final RaveContactsListener listener) {
		assertInitialized();
		RaveConnectPlugin lp = (RaveConnectPlugin) MidaLor.authenticationManager
				.getConnectPlugin(connectType);
		// The plugin must exist and its last known readiness must be true. Otherwise the listener
		// gets a "not available" exception and no fetch happens.
		if (lp != null && lp.getLastKnownReadiness()) {
			lp.fetchExternalContacts(new RaveContactsListener() {
				@Override
				public void onComplete(List<RaveContact> list,
						RaveException e) {
					if (e != null) {
						callSafely(TAG, listener, null, e);
					} else {
						filterContactsAndCallback(filter, list, listener);
					}
				}
			});
		} else {
			callSafely(TAG, listener, null, new RaveException(
					"Provider [" + connectType + "] not available"));
		}
	}

	@Override
	public void fetchExternalFromAll(final RaveContactsFilter filter,
			final RaveContactsListener listener) {
		assertInitialized();
		// Maps each plugin's key name to whether it has finished, and also serves as the lock for
		// both this map and combinedContacts.
		final HashMap<String, Boolean> callbackStatus = new HashMap<String, Boolean>();
		for (RaveConnectPlugin credentialHandler : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager
				.getConnectPlugins()) {
			callbackStatus.put(credentialHandler.getKeyName(), false);
		}

		final List<RaveContact> combinedContacts = new ArrayList<RaveContact>();
		for (final RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager
				.getConnectPlugins()) {
			// Only ready plugins that support external contacts are queried. Every other plugin is
			// marked finished straight away in the else branch.
			if (lp.getLastKnownReadiness() && lp.supportsExternalContacts()) {
				lp.fetchExternalContacts(new RaveContactsListener() {
					@Override
					public void onComplete(List<RaveContact> list,
							RaveException e) {
						// Callbacks are serialized, so adding to the shared list and checking for
						// completion happen as one step.
						synchronized (callbackStatus) {
							// A plugin that failed reports no list and adds nothing.
							if (list != null) {
								combinedContacts.addAll(list);
							}
							callbackStatus.put(lp.getKeyName(), true);

							// wait until every plugin has reported back
							for (String s : callbackStatus.keySet()) {
								if (callbackStatus.get(s).equals(
										Boolean.valueOf(false))) {
									return;
								}
							}
							// Reached only when every entry is true, so the filter runs on the
							// full merged list. A single plugin's error is not passed on; that
							// plugin just adds nothing.
							filterContactsAndCallback(filter, combinedContacts,
									listener);
						}
					}
				});
			} else {
				// A skipped plugin can be the last one to be marked. For example, if no plugin is
				// ready, the last loop pass finds all entries true and delivers an empty list from
				// here.
				synchronized (callbackStatus) {
					callbackStatus.put(lp.getKeyName(), true);
					boolean allReady = true;
					for (String s : callbackStatus.keySet()) {
						if (callbackStatus.get(s).equals(Boolean.valueOf(false))) {
							allReady = false;
						}
					}
					if (allReady) {
						filterContactsAndCallback(filter, combinedContacts,
								listener);
					}
				}
			}
		}
	}
	
	@Override
	public List<RaveContact> getAll() {
		assertInitialized();
		// Reads only what the last update stored in the cache and makes no network call.
		return getRaveContacts(MidaLor.getManager().getMeManager().getCache()
				.loadContacts());
	}

	@Override
	public List<RaveContact> getAllUsingApplication(String applicationID) {
		assertInitialized();
		return getRaveContacts(MidaLor.getManager().getMeManager().getCache()
				.loadFriends(applicationID));
	}

	@Override
	public List<RaveContact> getAllUsingThisApplication() {
		assertInitialized();
		// Same as getAllUsingApplication, with the id taken from the ApplicationID setting.
		return getRaveContacts(MidaLor
				.getManager()
				.getMeManager()
				.getCache()
				.loadFriends(
						RaveSettings.get(RaveSettings.General.ApplicationID)));
	}

	@Override
	public RaveContact getContactByRaveId(String raveId) {
		assertInitialized();
		return MidaLor.getManager().getMeManager().getCache()
				.getContactByRaveId(raveId);
	}

	@Override
	public List<RaveContact> getFacebook() {
		assertInitialized();
		// Mirrors getRaveContacts for the separate FacebookContact cache type: a null or empty
		// cache gives an empty list.
		List<FacebookContact> list = MidaLor.getManager().getMeManager()
				.getCache().loadFacebookContacts();
		ArrayList<RaveContact> raveContacts = new ArrayList<RaveContact>();
		if (list != null && !list.isEmpty()) {
			for (FacebookContact c : list) {
				raveContacts.add(new RaveContactImpl(c));
			}
		}
		return raveContacts;
	}

	@Override
	public void inviteToAppVia(final String connectType,
			List<RaveContact> contacts, String message,
			final RaveCompletionListener listener) {
		assertInitialized();
		// Reduces the sharing manager's per-request results to the exception alone, because the
		// completion listener takes no list.
		MidaLor.sharingManager.shareVia(connectType, contacts, "", message,
				new RaveSharingManager.RaveShareRequestsListener() {
					@Override
					public void onComplete(List<RaveSharingManager.RaveShareRequest> requests,
							RaveException e) {
						listener.onComplete(e);
					}
				});
	}
	
	@Override
	public boolean isFriendSyncEnabled(String friendsSource) {	
		return MidaLor.friendsManager.isFriendSyncEnabled(friendsSource);	
	}

	public void setPhoneBookAutoUpdate(boolean autoUpdate) {

	}

	@Override
	public void startFriendSyncFor(String friendsSource,
			RaveCompletionListener raveCompletionListener) {
		
		MidaLor.friendsManager.startFriendSyncFor(friendsSource, raveCompletionListener);
		
	}

	@Override
	public void stopFriendSyncFor(String source) {
		
		MidaLor.friendsManager.stopFriendSyncFor(source);
		
	}

	@Override
	public void updateAll(final RaveCompletionListener listener) {
		assertInitialized();

		((RaveCoreFriends)MidaLor.friendsManager).tryFriendsSyncAll(
				new RaveCompletionListener() {

					@Override
					public void onComplete(RaveException e) {
						String raveIdentitySource = RaveSettings
								.get(RaveSettings.General.ThirdPartySource);

						MidaLor
								.getManager()
								.getMeManager()
								.setOperationCallback(
										createCompletionCallback(TAG, listener));
						// When a ThirdPartySource is configured, contacts are fetched for that
						// source only. Otherwise the no-argument fetch is used.
						if (raveIdentitySource != null) {
							MidaLor.getManager().getMeManager()
									.getContacts(raveIdentitySource);
						} else {
							MidaLor.getManager().getMeManager()
									.getContacts();
						}
					}
				});
	}

	@Override
	public void updateAllUsingApplication(final String applicationID, 
			final RaveCompletionListener listener) {
		assertInitialized();

		((RaveCoreFriends)MidaLor.friendsManager).tryFriendsSyncAll(
				new RaveCompletionListener() {

					@Override
					public void onComplete(RaveException e) {
						MidaLor
								.getManager()
								.getMeManager()
								.setOperationCallback(
										createCompletionCallback(TAG, listener));
						MidaLor.getManager().getMeManager()
								.getFriendsForApplication(applicationID);
					}
				});
	}

	@Override
	public void updateAllUsingThisApplication(
			final RaveCompletionListener listener) {
		assertInitialized();

		((RaveCoreFriends)MidaLor.friendsManager).tryFriendsSyncAll(
				new RaveCompletionListener() {

					@Override
					public void onComplete(RaveException e) {
						MidaLor
								.getManager()
								.getMeManager()
								.setOperationCallback(
										createCompletionCallback(TAG, listener));
						// The application id is read from settings when the sync finishes, not
						// when this method is called.
						MidaLor
								.getManager()
								.getMeManager()
								.getFriendsForApplication(
										RaveSettings
												.get(RaveSettings.General.ApplicationID));
					}
				});
	}

	@Override
	public void updateFacebook(RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getFacebookContacts();
	}
}
