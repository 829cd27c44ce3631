package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * One leaderboard. JSON: {"data":{Leaderboard}}.
 */
public class GetLeaderboardResponseEntity extends BaseResponseEntity<Leaderboard> {
}
