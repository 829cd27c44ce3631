/*
 * Holds one leaderboard entry that is both read from JSON through Jackson and stored in the SCORE
 * table by ScoreDao. The Jackson annotations map the snake_case keys user_uuid, user_display_name
 * and user_profile_image_url onto the fields. score and position use their bean names, and unknown
 * keys are skipped instead of failing. id and leaderboardViewId are ignored by Jackson, so they
 * come only from the database or from code. leaderboardViewId must equal the owning
 * LeaderboardView's id for getScoreList to find this row.
 */
package co.midalor.sdk.internal.dao;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of a cached score page; leaderboardViewId links it to its LeaderboardView.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Score implements java.io.Serializable {

    /**
     * Row key in SCORE. It is null until the row is inserted, when ScoreDao writes the row id
     * back, unless it is set directly first.
     */
    private Long id;
    private String userUuid;
    private String userDisplayName;
    private String userProfileImageUrl;
    private Integer score;
    private Integer position;
    /**
     * Compared with a LeaderboardView id by ScoreDao's relation query. A null here matches no
     * view.
     */
    private Long leaderboardViewId;

    public Score() {
    }

    public Score(Long id) {
        this.id = id;
    }

    public Score(Long id, String userUuid, String userDisplayName, String userProfileImageUrl, Integer score, Integer position, Long leaderboardViewId) {
        this.id = id;
        this.userUuid = userUuid;
        this.userDisplayName = userDisplayName;
        this.userProfileImageUrl = userProfileImageUrl;
        this.score = score;
        this.position = position;
        this.leaderboardViewId = leaderboardViewId;
    }

    @JsonIgnore
    public Long getId() {
        return id;
    }

    @JsonIgnore
    public void setId(Long id) {
        this.id = id;
    }

    @JsonProperty("user_uuid")
    public String getUserUuid() {
        return userUuid;
    }

    @JsonProperty("user_uuid")
    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    @JsonProperty("user_display_name")
    public String getUserDisplayName() {
        return userDisplayName;
    }

    @JsonProperty("user_display_name")
    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    @JsonProperty("user_profile_image_url")
    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    @JsonProperty("user_profile_image_url")
    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @JsonIgnore
    public Long getLeaderboardViewId() {
        return leaderboardViewId;
    }

    @JsonIgnore
    public void setLeaderboardViewId(Long leaderboardViewId) {
        this.leaderboardViewId = leaderboardViewId;
    }

}
