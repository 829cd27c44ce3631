/*
 * Generic wrapper holding one response payload. Equality and hashing depend only on that payload,
 * and Externalizable support writes and reads it as a single object.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BaseResponseEntity <E> implements Externalizable {
	
    E mData;

	@Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof ignores the type argument, so wrappers declared with different E compare by
        // payload alone.
        if (!(o instanceof BaseResponseEntity)) {
            return false;
        }

        BaseResponseEntity<?> entity = (BaseResponseEntity<?>) o;

        if (mData == null) {
            if (entity.mData != null) {
                return false;
            }
        } else if (!mData.equals(entity.mData)) {
            return false;
        }
        return true;
	}
	public E getData() {
		return mData;
	}
	
	@Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mData == null) ? 0 : mData.hashCode());
        return result;
	}
	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// The cast is unchecked, so the stored object's real type is not verified here; a mismatch
		// appears only where the result of getData is used as E.
		mData = (E)oi.readObject();
	}

	public void setData(E data) {
		mData = data;
	}

	@Override
	public String toString() {
		return "BaseResponseEntity [mData=" + mData + "]";
	}
	
	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(mData);
	}

}
