package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * One achievement (GetNextAchievement). JSON: {"data":{Achievement}}.
 */
public class GetAchievementResponseEntity extends BaseResponseEntity<Achievement> {
}
