package co.midalor.sdk.core;

/**
 * One entry of a leaderboard page.
 */
public interface RaveScore {

    Integer getPosition();

    Integer getScore();

    String getUserDisplayName();

    String getUserPictureUrl();

    String getUserRaveId();
}
