package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Achievements of the current application. JSON: {"data":[Achievement, ...]}.
 */
public class GetAchievementsResponseEntity extends BaseResponseEntity<List<Achievement>> {
}
