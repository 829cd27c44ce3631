/*
 * Holds a key, a secret and a connected flag for a linked account, mapped to token_key,
 * token_secret and connected, with nulls omitted on output. The stream stores key, secret, then
 * the flag, the order readExternal reads them back.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterEntity implements Externalizable {

	@SuppressWarnings("unused")
	private static final String TAG = TwitterEntity.class.getSimpleName();

	private boolean mConnected;
	private String mKey;
	private String mSecret;

	@JsonProperty("token_key")
	public String getKey() {
		return this.mKey;
	}

	@JsonProperty("token_secret")
	public String getSecret() {
		return this.mSecret;
	}

	@JsonProperty("connected")
	public boolean isConnected() {
		return this.mConnected;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must match writeExternal's order; a reordering here makes the boolean read hit an object
		// entry.
		this.mKey = (String) in.readObject();
		this.mSecret = (String) in.readObject();
		this.mConnected = in.readBoolean();
	}

	@JsonProperty("connected")
	public void setConnected(final boolean connected) {
		this.mConnected = connected;
	}

	@JsonProperty("token_key")
	public void setKey(final String key) {
		this.mKey = key;
	}

	@JsonProperty("token_secret")
	public void setSecret(final String secret) {
		this.mSecret = secret;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(this.mKey);
		out.writeObject(this.mSecret);
		out.writeBoolean(this.mConnected);
	}
}
