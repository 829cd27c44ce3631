/*
 * Keeps a token, key, secret and a connected flag for one linked account. Only connected carries
 * an explicit JSON name; Jackson derives names for the three strings from their accessors and
 * omits them when null. The stream holds token, key, secret, then the flag, which is the order
 * readExternal expects.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GplusEntity implements Externalizable {

	@SuppressWarnings("unused")
	private static final String TAG = GplusEntity.class.getSimpleName();

	private boolean mConnected;
	private String mKey;
	private String mSecret;
	private String mToken;

	public String getKey() {
		return this.mKey;
	}

	public String getSecret() {
		return this.mSecret;
	}

	public String getToken() {
		return this.mToken;
	}

	@JsonProperty("connected")
	public boolean isConnected() {
		return this.mConnected;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads in the same order writeExternal writes: token, key, secret, then the flag.
		this.mToken = (String) in.readObject();
		this.mKey = (String) in.readObject();
		this.mSecret = (String) in.readObject();
		this.mConnected = in.readBoolean();
	}

	@JsonProperty("connected")
	public void setConnected(final boolean connected) {
		this.mConnected = connected;
	}

	public void setKey(final String key) {
		this.mKey = key;
	}

	public void setSecret(final String secret) {
		this.mSecret = secret;
	}

	public void setToken(final String token) {
		this.mToken = token;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(this.mToken);
		out.writeObject(this.mKey);
		out.writeObject(this.mSecret);
		out.writeBoolean(this.mConnected);
	}
}
