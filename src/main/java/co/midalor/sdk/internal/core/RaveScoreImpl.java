/*
 * Adapts a Score record to RaveScore by reading each value from the record. Only the position can
 * be replaced, so the manager can renumber entries without changing the record.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Score;

/**
 * The RaveScore represents a score for a given user in a leaderboard.
 */
public class RaveScoreImpl implements RaveScore {

	private Score daoScore;
	/**
	 * Null until overridePosition is called. While null, the record's position is reported.
	 */
	private Integer overridePosition;
	
	public RaveScoreImpl(final Score daoScore) {
		this.daoScore = daoScore;
	}

	/**
	 * Package-private accessor to the backing record.
	 */
	Score getDaoScore() {
		return daoScore;
	}

	@Override
	public Integer getPosition() {
		// An override takes precedence permanently once set. Passing null restores the record's
		// position.
		if (overridePosition != null) {
			return overridePosition;
		} else {
			return daoScore.getPosition();
		}
	}

	@Override
	public Integer getScore() {
		return daoScore.getScore();
	}

	@Override
	public String getUserDisplayName() {
		return daoScore.getUserDisplayName();
	}

	@Override
	public String getUserPictureUrl() {
		return daoScore.getUserProfileImageUrl();
	}

	@Override
	public String getUserRaveId() {
		return daoScore.getUserUuid();
	}

	public void overridePosition(Integer position) {
		this.overridePosition = position;
	}
}
