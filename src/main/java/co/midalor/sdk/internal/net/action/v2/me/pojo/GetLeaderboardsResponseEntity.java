package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Leaderboards of the current application. JSON: {"data":[Leaderboard, ...]}.
 */
public class GetLeaderboardsResponseEntity extends BaseResponseEntity<List<Leaderboard>> {
}
