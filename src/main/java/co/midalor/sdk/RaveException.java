package co.midalor.sdk;

/**
 * The parent Exception class that is the superclass for all exceptions that can
 * be thrown by the Rave SDK
 */
public class RaveException extends Exception {
    /**
     * Error code indicating that there is no network access
     */
    public static final int ERROR_CODE_NO_NETWORK = 3;

    private static final long serialVersionUID = -7590690704264576376L;

    private String[] messages;

    private int errorCode;

    /**
     * Creates a new instance of the Exception.
     * 
     * @param errorCode
     *            The error code, -1 to not use an error code.
     * @param messages
     *            The error messages
     */
    public RaveException(int errorCode, String[] messages) {
        // The message is built before the fields are set, so any change to how the text is built
        // applies to every constructor that goes through here.
        super(createErrorString(errorCode, messages));
        this.errorCode = errorCode;
        this.messages = messages;
    }

    /**
     * Creates a new instance of the Exception with no error code.
     * 
     * @param message
     *            The message
     */
    public RaveException(String message) {
        // This constructor leaves messages null, so getMessages returns null for exceptions
        // created this way.
        super(message);
        this.errorCode = -1;
    }

    /**
     * Creates a new instance of the Exception with no error code.
     * 
     * @param message
     *            The message
     * @param throwable
     *            The cause
     */
    public RaveException(String message, Throwable throwable) {
        super(message, throwable);
        // The throwable must be non-null, because its message is read here. The message is kept as
        // the single entry of messages.
        this.messages = new String[] {
            throwable.getMessage()
        };
        this.errorCode = -1;
    }

    /**
     * Creates a new instance of the Exception with no error code.
     *
     * @param throwable
     *            The cause
     */
    public RaveException(Throwable throwable) {
        super(throwable);
        this.messages = new String[] {
            throwable.getMessage()
        };
        this.errorCode = -1;
    }

    /**
     * Builds the message text. Examples: (-1, null) gives null; (-1, {"a"}) gives "a"; (-1,
     * {"a","b"}) gives "2 error messages"; (5, {"x"}) gives "Rave Error Code 5 : x"; (5, null)
     * gives "Rave Error Code 5, No error messages". An empty array with code 5 gives "Rave Error
     * Code 5, 0 error messages".
     */
    public static String createErrorString(int errorCode, String[] messages) {
        String toRet = null;
        if (errorCode == -1) {
            // No Error Code
            if (messages != null) {
                toRet = (messages.length == 1 ? messages[0] : messages.length + " error messages");
            }
        }
        else {
            if (messages != null && messages.length == 1) {
                toRet = "Rave Error Code " + errorCode + " : " + messages[0];
            }
            else {
                toRet = "Rave Error Code " + errorCode + ", " + (messages == null ? "No error messages" : messages.length + " error messages");
            }
        }
        return toRet;
    }

    /**
     * Creates an instance of this Exception with an error code and error
     * message
     * 
     * @param errorCode
     *            The Rave Error Code
     * @param message
     *            The error message
     * @return A RaveException instance
     */
    public static RaveException exception(int errorCode, String message) {
        // A single message is wrapped in an array, so with code 5 the text reads "Rave Error Code
        // 5 : message".
        return new RaveException(errorCode, new String[] {
            message
        });
    }

    /**
     * Creates an instance of this Exception with an error code and error
     * message
     * 
     * @param errorCode
     *            The Rave Error Code
     * @param messages
     *            The error messages
     * @return A RaveException instance
     */
    public static RaveException exception(int errorCode, String[] messages) {
        return new RaveException(errorCode, messages);
    }

    /**
     * Creates an instance of this Exception with a message only and the error
     * code '-1'
     * 
     * @param message
     *            The error message
     * @return A RaveException instance
     */
    public static RaveException exception(String message) {
        return new RaveException(-1, new String[] {
            message
        });
    }

    /**
     * Creates an instance of this Exception with messages only and the error
     * code '-1'
     * 
     * @param messages
     *            The error message
     * @return A RaveException instance
     */
    public static RaveException exception(String[] messages) {
        return new RaveException(-1, messages);
    }

    /**
     * Retrieves the Rave-defined error code, or -1 if not applicable
     * 
     * @return The Rave-defined error code, or -1 if not applicable
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Retrieves the messages from the exception
     * 
     * @return The Messages
     */
    public String[] getMessages() {
        return messages;
    }

}
