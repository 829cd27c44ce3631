/*
 * Holds two contact lists, popular and recent, behind plain accessors, and compares instances by
 * value. equals and hashCode both use the two lists, so instances with equal lists match and hash
 * alike, and either list may be null.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.util.List;

public class ContactLists {

	private List<Contact> popular;
	private List<Contact> recent;

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (this.getClass() != object.getClass())
			return false;
		ContactLists other = (ContactLists) object;
		// A null list matches only another null list; otherwise List.equals decides, which depends
		// on element order and on Contact.equals.
		if (this.popular == null) {
			if (other.popular != null)
				return false;
		} else if (!popular.equals(other.popular)) {
			return false;
		}

		if (this.recent == null) {
			if (other.recent != null)
				return false;
		} else if (!recent.equals(other.recent)) {
			return false;
		}

		return true;
	}

	public List<Contact> getPopular() {
		return popular;
	}

	public List<Contact> getRecent() {
		return recent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The seed is 0, so an instance with both lists null hashes to 0; with a popular hash of 5
		// and recent null the result is 31*(31*0+5)+0 = 155.
		int result = 0;
		result = prime * result + (popular != null ? popular.hashCode() : 0);
		result = prime * result + (recent != null ? recent.hashCode() : 0);
		return result;
	}

	public void setPopular(final List<Contact> popular) {
		this.popular = popular;
	}

	public void setRecent(final List<Contact> recent) {
		this.recent = recent;
	}

	@Override
	public String toString() {
		// String concatenation prints an unset list as null.
		return "Lists{" + "popular=" + this.popular + ", recent=" + this.recent + '}';
	}
}
