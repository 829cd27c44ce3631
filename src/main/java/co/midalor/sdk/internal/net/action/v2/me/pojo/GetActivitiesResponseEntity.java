package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * One page of an activity feed. JSON: {"data":{"activities":[Activity, ...],"current_time":<epoch ms>}}.
 */
public class GetActivitiesResponseEntity extends BaseResponseEntity<ContainerForGetActivitiesByQueryResponseEntity> {
}
