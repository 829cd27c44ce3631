/*
 * Holds one linked account's state: user id, token, connected and invalid flags, two timestamps
 * and a version string. Jackson leaves null properties out when writing it. The stream stores six
 * fields in a fixed order that readExternal mirrors exactly. The version string is not in the
 * stream, so after a round trip it falls back to its default.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FacebookEntity implements Externalizable {

	@SuppressWarnings("unused")
	private static final String TAG = FacebookEntity.class.getSimpleName();

	private boolean mConnected;
	private String mFbUserId;
	private String mGAVersion;
	private boolean mInvalid;
	private Date mReceivedAt;
	private Date mRefreshedAt;
	private String mToken;

	@JsonProperty("fb_userid")
	public String getFbUserId() {
		return this.mFbUserId;
	}

	@JsonProperty("ga_version")
	public String getGAVersion() {
		// An unset version reports 2.0, so ga_version is never null and always appears in output
		// despite the NON_NULL setting.
		return this.mGAVersion != null ? this.mGAVersion : "2.0";
	}

	public Date getReceivedAt() {
		return mReceivedAt;
	}

	@JsonProperty("refreshed_at")
	public Date getRefreshedAt() {
		return this.mRefreshedAt;
	}

	public String getToken() {
		return this.mToken;
	}

	@JsonProperty("connected")
	public boolean isConnected() {
		return this.mConnected;
	}

	@JsonProperty("invalid")
	public boolean isInvalid() {
		return this.mInvalid;
	}

	/**
	 * Order must match writeExternal field for field: id, invalid, received, refreshed, token,
	 * connected. Because readBoolean and readObject are mixed, a mismatch either fails or reads
	 * wrong values.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.mFbUserId = (String) in.readObject();
		this.mInvalid = in.readBoolean();
		this.mReceivedAt = (Date) in.readObject();
		this.mRefreshedAt = (Date) in.readObject();
		this.mToken = (String) in.readObject();
		this.mConnected = in.readBoolean();
	}

	@JsonProperty("connected")
	public void setConnected(final boolean connected) {
		this.mConnected = connected;
	}

	@JsonProperty("fb_userid")
	public void setFbUserId(final String fbUserId) {
		this.mFbUserId = fbUserId;
	}

	@JsonProperty("ga_version")
	public void setGAVersion(final String GAVersion) {
		this.mGAVersion = GAVersion;
	}

	@JsonProperty("invalid")
	public void setInvalid(final boolean invalid) {
		this.mInvalid = invalid;
	}

	@JsonProperty("received_at")
	public void setReceivedAt(final Date receivedAt) {
		this.mReceivedAt = receivedAt;
	}

	@JsonProperty("refreshed_at")
	public void setRefreshedAt(final Date refreshedAt) {
		this.mRefreshedAt = refreshedAt;
	}

	public void setToken(final String token) {
		this.mToken = token;
	}

	/**
	 * Written without the version string, which readExternal also skips.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(this.mFbUserId);
		out.writeBoolean(this.mInvalid);
		out.writeObject(this.mReceivedAt);
		out.writeObject(this.mRefreshedAt);
		out.writeObject(this.mToken);
		out.writeBoolean(this.mConnected);
	}
}
