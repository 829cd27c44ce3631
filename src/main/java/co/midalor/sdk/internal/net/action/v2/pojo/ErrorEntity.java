/*
 * Externalizable container for a single error made of a message, an integer code and an argument.
 * Both the wrapper and the nested Error have value-based equals, hashCode and toString.
 * Serializing the wrapper writes the nested Error as one object, and the Error writes its own
 * fields in a fixed order.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ErrorEntity implements Externalizable {
    /**
     * Starts as an empty Error, so getError on a fresh instance is non-null, though setError and
     * readExternal can replace it with null.
     */
    private Error mError = new Error();

	@Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ErrorEntity)) {
            return false;
        }

        ErrorEntity other = (ErrorEntity) o;

		if (mError == null) {
			if (other.mError != null)
				return false;
		} else if (!mError.equals(other.mError))
			return false;
		return true;
	}

	public Error getError() {
		return mError;
	}

	@Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mError == null) ? 0 : mError.hashCode());
        return result;
	}

	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		mError = (Error) oi.readObject();
	}

	public void setError(Error error) {
		mError = error;
	}

	@Override
	public String toString() {
		return "ErrorEntity [mError=" + mError + "]";
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
        oo.writeObject(mError);
		
	}

	public static class Error implements Externalizable {
		

        private String mMessage;
        private int mCode;
        private String mArgument;

        @Override
		public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Error)) {
                return false;
            }

            Error error = (Error) o;

            if (mCode != error.mCode) {
                return false;
            }
            // Null-safe comparisons: a null argument or message equals only another null.
            if (mArgument != null ? !mArgument.equals(error.mArgument) : error.mArgument != null) {
                return false;
            }
            if (mMessage != null ? !mMessage.equals(error.mMessage) : error.mMessage != null) {
                return false;
            }

            return true;
		}

		public String getArgument() {
			return mArgument;
		}

		public int getCode() {
			return mCode;
		}

		public String getMessage() {
			return mMessage;
		}

		@Override
		public int hashCode() {
			// Combines the fields with the usual 31 multiplier; for a null message, code 5 and a
			// null argument the result is (0*31+5)*31+0 = 155, consistent with equals over the
			// same three fields.
			int result = mMessage != null ? mMessage.hashCode() : 0;
			result = 31 * result + mCode;
			result = 31 * result + (mArgument != null ? mArgument.hashCode() : 0);
			return result;
		}

		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
			// Reads must follow the order used in writeExternal (message, code, argument);
			// changing one side without the other corrupts deserialized errors.
			mMessage = (String) oi.readObject();
			mCode = oi.readInt();
			mArgument = (String) oi.readObject();
		}

		public void setArgument(String argument) {
			mArgument = argument;
		}

		public void setCode(int code) {
			mCode = code;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		@Override
		public String toString() {
			return "Error{" +
					"mMessage='" + mMessage + '\'' +
					", mCode=" + mCode +
					", mArgument='" + mArgument + '\'' +
					'}';
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException {
			oo.writeObject(mMessage);
			oo.writeInt(mCode);
			oo.writeObject(mArgument);
		}
	}
}
