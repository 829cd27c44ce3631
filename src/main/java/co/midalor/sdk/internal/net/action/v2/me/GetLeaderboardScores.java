/*
 * Builds the GET request for one leaderboard's scores. The key, version and contacts-only flag are
 * set on the action, and getPath folds them into the request path, while paging and user values
 * arrive separately as a query map from the controller. Only the key and the flag are written out
 * and read back during externalization.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GetLeaderboardScores extends AbsNetworkAction<Object> {

	public static final String QPARAM_PAGE = "page";
	public static final String QPARAM_PAGE_SIZE = "page_size";
	public static final String QPARAM_USER_UUID = "user_uuid";
	public static final String QPARAM_SCORE = "score";
	public static final String QPARAM_ADJACENT = "adjacent";

	private static final String PATH = "%sapplication/leaderboards/%s%s/scores%s";

	private String mLeaderboardKey;
	private boolean contactsOnly;
	/**
	 * Defaults to 1, and the value -1 drops the version segment from the path entirely.
	 */
	private int version = 1;

	public GetLeaderboardScores() {
		this("");
	}

	public GetLeaderboardScores(final String path) {
		super(path, ActionMethod.GET, GetLeaderboardScoresResponseEntity.class);
	}

	public String getLeaderboardKey() {
		return mLeaderboardKey;
	}

	@Override public String getPath() {
		// With an empty base path, key "top", version 2 and contactsOnly true, this yields
		// "application/leaderboards/top@2/scores/contacts"; with version -1 and contactsOnly false
		// it yields "application/leaderboards/top/scores".
		final String versionString = version != -1 ? "@" + version : "";
		String path = String.format(PATH, super.getPath(), mLeaderboardKey, versionString,
				contactsOnly ? "/contacts" : "");
		return path;
	}

	public int getVersion() {
		return version;
	}

	public boolean getWithFriends() {
		return contactsOnly;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		super.readExternal(input);
		// Fields are read in the order writeExternal writes them. The version comes back through
		// the subclass fields that AbsNetworkAction stores.
		mLeaderboardKey = (String) input.readObject();
		contactsOnly = input.readBoolean();
	}

	public void setContactsOnly(boolean contactsOnly) {
		this.contactsOnly = contactsOnly;
	}

	public void setLeaderboardKey(String leaderboardKey) {
		this.mLeaderboardKey = leaderboardKey;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		// Only the key and the flag follow the base state, so readExternal must read them back in
		// this same order.
		output.writeObject(mLeaderboardKey);
		output.writeBoolean(contactsOnly);
	}

}
