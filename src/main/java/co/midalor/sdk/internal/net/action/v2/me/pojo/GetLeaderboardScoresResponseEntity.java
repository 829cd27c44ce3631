/*
 * Types a scores response so its data field parses into the nested container.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of a leaderboard's scores. JSON: {"data":{"scores":[Score, ...]}}.
 */
public class GetLeaderboardScoresResponseEntity extends BaseResponseEntity<GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores> {

    /**
     * Holds the scores under the "scores" key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContainerForLeaderboardScores implements Serializable {
        /**
         * Because the container ignores unknown properties, extra keys inside data do not fail
         * parsing; a response with no scores key leaves this null.
         */
        private List<Score> scores;

        public List<Score> getScores() {
            return scores;
        }

        public void setScores(List<Score> scores) {
            this.scores = scores;
        }
    }
}
