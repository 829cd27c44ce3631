/*
 * Builds the body of a profile update. Setters fill one nested user object created up front, and
 * Jackson writes it as a user object named by its public fields, with the birthdate emitted as a
 * yyyy-MM-dd string by a custom serializer. Equality, hashing and the stream form all defer to
 * that nested object.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class PutMeRequestEntity implements Externalizable {

	/**
	 * Jackson reads its public fields directly, and default Java serialization writes them when
	 * the outer entity is externalized; the fixed serialVersionUID keeps stored streams readable.
	 */
	private static class PutMeUserJSON implements Serializable {

		private static final class GGDateTimeSerializer extends JsonSerializer<Date> {

			@Override
			public void serialize(Date date, JsonGenerator jgen, SerializerProvider sp) throws IOException {
				if (date != null) {
					// The formatter uses the device's default locale and time zone, so the day
					// written depends on the zone. For example, 23:30 UTC is written as the next
					// day in a zone ahead of UTC. A new formatter on each call means no
					// SimpleDateFormat instance is shared between threads.
					final String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
					jgen.writeString(formattedDate);
				} else {
					// If called with null, this writes the four letters null as a JSON string
					// value.
					jgen.writeString("null");
				}
			}
		}

		private static final long serialVersionUID = 4662877846800871780L;

		public Date birthdate;

		public String display_name;

		public String email;

		public String gender;

		public String name;

		public String username;

		@JsonSerialize(using = GGDateTimeSerializer.class) public Date getBirthdate() {
			return this.birthdate;
		}
	}

	private PutMeUserJSON user;

	/**
	 * Creating user here means the setters never hit null on a fresh instance; readExternal
	 * replaces it with the stored object.
	 */
	public PutMeRequestEntity() {
		this.user = new PutMeUserJSON();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		PutMeRequestEntity that = (PutMeRequestEntity) object;
		if (this.user == null) {
			if (that.user != null) {
				return false;
			}
		} else if (!this.user.equals(that.user)) {
			return false;
		}
		return true;
	}

	public PutMeUserJSON getUser() {
		return this.user;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With user null the hash is 31*1+0 = 31.
		result = prime * result + ((this.user == null) ? 0 : this.user.hashCode());
		return result;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.user = (PutMeUserJSON) in.readObject();
	}

	/**
	 * Setters write straight into the single nested object, so getUser sees every change made
	 * through them.
	 */
	public void setBirthdate(final Date birthdate) {
		this.user.birthdate = birthdate;
	}

	public void setDisplayName(final String displayName) {
		this.user.display_name = displayName;
	}

	public void setEmail(final String email) {
		this.user.email = email;
	}

	public void setGender(final String gender) {
		this.user.gender = gender;
	}

	public void setRealName(final String name) {
		this.user.name = name;
	}

	public void setUsername(final String username) {
		this.user.username = username;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("PutMeRequestEntity [user=");
		builder.append(this.user);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes the nested object with default serialization, which handles its Date and String
		// fields.
		out.writeObject(this.user);
	}
}
