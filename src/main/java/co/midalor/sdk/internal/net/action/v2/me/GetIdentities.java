/*
 * Defines a GET action whose response is read as a GetIdentitiesResponseEntity. The boolean
 * constructor picks the path "application/identities" when true and "identities" when false, and
 * the no-argument constructor leaves the path empty.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;

public class GetIdentities extends AbsNetworkAction<EmptyRequestEntity> {

	public GetIdentities() {
		// default constructor is required for de-serialization
		super("", ActionMethod.GET, GetIdentitiesResponseEntity.class);
	}

  public GetIdentities(final String path) {
		super(path, ActionMethod.GET, GetIdentitiesResponseEntity.class);
	}

	public GetIdentities(final boolean forApplication) {
		this(createPath(forApplication));
	}

	private static String createPath(final boolean forApplication) {
		return forApplication ? "application/identities" : "identities";
	}
}
