/*
 * Request body pairing an App with a GoogleEntity, the latter emitted under the JSON key
 * google_id, with null members skipped. It relies on default Java serialization, so each non-null
 * member must itself be serializable for the whole object to serialize.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.App;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostGoogleContactsRequestEntity implements Serializable {

	private App mApp;
	private GoogleEntity mGoogleEntity;

	public App getApp() {
		return mApp;
	}

	@JsonProperty("google_id")
	public GoogleEntity getGoogleEntity() {
		return mGoogleEntity;
	}

	public void setApp(App app) {
		mApp = app;
	}

	@JsonProperty("google_id")
	public void setGoogleEntity(GoogleEntity mGoogleEntity) {
		this.mGoogleEntity = mGoogleEntity;
	}

}
