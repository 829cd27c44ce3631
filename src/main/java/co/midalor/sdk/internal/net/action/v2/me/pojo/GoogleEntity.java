/*
 * Wraps a single auth token, mapped to the JSON key auth_token and left out of output when null;
 * its stream form is just that one string object.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GoogleEntity implements Externalizable {

	@SuppressWarnings("unused")
	private static final String TAG = GoogleEntity.class.getSimpleName();

	private String mToken;

	@JsonProperty("auth_token")
	public String getToken() {
		return this.mToken;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// writeObject accepts null, so an unset token comes back as null.
		this.mToken = (String) in.readObject();
	}

	@JsonProperty("auth_token")
	public void setToken(final String token) {
		this.mToken = token;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(this.mToken);
	}
}
