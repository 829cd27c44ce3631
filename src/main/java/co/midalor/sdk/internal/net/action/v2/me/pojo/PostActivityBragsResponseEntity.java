package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Activities created by a brag. JSON: {"data":{"activities":[Activity, ...],"current_time":"20250101T120000Z"}}.
 */
public class PostActivityBragsResponseEntity extends BaseResponseEntity<ContainerForPostBrugActivitiesResponseEntity> {
}
