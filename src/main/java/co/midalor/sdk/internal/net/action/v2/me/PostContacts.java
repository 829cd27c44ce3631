/*
 * Sends a POST whose path depends on the contacts source and whose response is read as a
 * BaseResponseEntity, while the nested builders create the request body for each kind of source.
 * setSource must be called before getPath, which asks the source to derive the path from
 * "contacts". The source is externalized after the base state and read back in the same order, so
 * a restored action rebuilds the same path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GoogleEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GplusEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGoogleContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGplusContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.App;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class PostContacts<E> extends AbsNetworkAction<E> {

  /**
   * Base path handed to ContactsSource.getPathWithSource; because getPath is overridden, any path
   * given to a constructor does not reach the request path.
   */
  private static final String PATH = "contacts";
	private ContactsSource mContactsSource;

	public PostContacts() {
		this("contacts");
	}

	/**
	 * Takes an explicit request entity class and always uses the "contacts" path.
	 */
	public PostContacts(final Class<?> entityClass) {
		super(PATH, ActionMethod.POST, BaseResponseEntity.class, entityClass);
	}

	public PostContacts(final String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}

	@Override
	public String getPath() {
	  String encodedPath = mContactsSource.getPathWithSource(PATH);
	  
		return encodedPath;
	}

	public ContactsSource getSource() {
		return mContactsSource;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		super.readExternal(input);
		// Cast back to ContactsSource, matching the object that writeExternal wrote after the base
		// state.
		mContactsSource = (ContactsSource) input.readObject();
	}

	public void setSource(ContactsSource source) {
		this.mContactsSource = source;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(mContactsSource);
	}

	public static class PostContactsRequestEntityBuilder
			extends
				IAction.RequestEntityBuilder<PostContactsRequestEntity> {

		private static final long serialVersionUID = -1961379013031895166L;

		@Override
		public PostContactsRequestEntity initRequestEntityBuilder() {
			// Creates the body that the setters below write into, so those setters only work after
			// this method has run.
			pEntity = new PostContactsRequestEntity();
			return pEntity;
		}

		public PostContactsRequestEntityBuilder setEmails(List<String> emails) {
			pEntity.setEmails(emails);
			return this;
		}

		public PostContactsRequestEntityBuilder setSources(
				ContactsSource contacts) {
			// Stores the lowercased constant name, so GG is sent as "gg" and CONTACTS as
			// "contacts".
			pEntity.setSource(contacts.name().toLowerCase());
			return this;
		}

		public PostContactsRequestEntityBuilder setUUIDs(List<String> uuids) {
			pEntity.setUUIDS(uuids);
			return this;
		}

		public PostContactsRequestEntityBuilder setUsers(List<String> users) {
			pEntity.setUsernames(users);
			return this;
		}

	}

	public static class PostGoogleContactsRequestEntityBuilder
			extends
				IAction.RequestEntityBuilder<PostGoogleContactsRequestEntity> {

		private static final long serialVersionUID = -1961379013031895166L;

		@Override
		public PostGoogleContactsRequestEntity initRequestEntityBuilder() {
			// The nested GoogleEntity and App are created here because setToken and setAppUUID
			// reach through them without null checks.
			this.pEntity = new PostGoogleContactsRequestEntity();
			pEntity.setGoogleEntity(new GoogleEntity());
			pEntity.setApp(new App());
			return this.pEntity;
		}

		public PostGoogleContactsRequestEntityBuilder setAppUUID(String appUuid) {
			pEntity.getApp().setUUID(appUuid);
			return this;
		}

		public PostGoogleContactsRequestEntityBuilder setToken(String token) {
			pEntity.getGoogleEntity().setToken(token);
			return this;
		}

	}

	public static class PostGplusContactsRequestEntityBuilder
			extends
				IAction.RequestEntityBuilder<PostGplusContactsRequestEntity> {

		private static final long serialVersionUID = -1961379013031895166L;

		@Override
		public PostGplusContactsRequestEntity initRequestEntityBuilder() {
			// Same pattern as the Google builder: the GplusEntity and App must exist before the
			// setters run.
			this.pEntity = new PostGplusContactsRequestEntity();
			pEntity.setGplusEntity(new GplusEntity());
			pEntity.setApp(new App());
			return this.pEntity;
		}

		public PostGplusContactsRequestEntityBuilder setAppUUID(String appUuid) {
			pEntity.getApp().setUUID(appUuid);
			return this;
		}

		public PostGplusContactsRequestEntityBuilder setGplusToken(String token) {
			pEntity.getGplusEntity().setToken(token);
			return this;
		}

	}

	public static class PostFacebookContactsRequestEntityBuilder
			extends
				IAction.RequestEntityBuilder<PostFacebookContactsRequestEntity> {

		private static final long serialVersionUID = -1961379013031895166L;

		@Override
		public PostFacebookContactsRequestEntity initRequestEntityBuilder() {
			// The FacebookEntity is created up front so that setFacebookToken can write its token
			// into it.
			this.pEntity = new PostFacebookContactsRequestEntity();
			pEntity.setFacebookEntity(new FacebookEntity());
			return this.pEntity;
		}

		public PostFacebookContactsRequestEntityBuilder setFacebookToken(String token) {
			this.pEntity.getFacebookEntity()
					.setToken(token);
			return this;
		}

	}

}
