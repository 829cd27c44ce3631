package co.midalor.sdk.core;

/**
 * A type to encapsulate different options for searching for users. This can either be a RaveId, an email address, or a username.
 */
public abstract class RaveUserReference {
  /**
   * getKey names the lookup field: "uuid", "email" or "username". getValue returns the argument
   * unchecked, null included.
   */
  abstract public String getKey();
  abstract public String getValue();

  /**
   * Create a reference using a RaveId
   * @param raveId
   * @return a RaveUserReference that uses a RaveId
   */
  public static RaveUserReference byRaveId(final String raveId) {
    // The key is "uuid", not "raveId". Each call creates a new instance without equals, so two
    // references to one id compare unequal.
    return new RaveUserReference() {

      @Override
      public String getKey() {
        return "uuid";
      }

      @Override
      public String getValue() {
        return raveId;
      }
    };
  }

  /**
   * Create a reference using a email address
   * @param email
   * @return a RaveUserReference that uses an email address
   */
  public static RaveUserReference byEmail(final String email) {
    return new RaveUserReference() {

      @Override
      public String getKey() {
        return "email";
      }

      @Override
      public String getValue() {
        return email;
      }
    };
  }

  /**
   * Create a reference using a username
   * @param username
   * @return a RaveUserReference that uses a username
   */
  public static RaveUserReference byUsername(final String username) {
    return new RaveUserReference() {

      @Override
      public String getKey() {
        return "username";
      }

      @Override
      public String getValue() {
        return username;
      }
    };
  }
}
