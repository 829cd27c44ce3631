/*
 * Carries a list of activities and a server time mapped from the JSON key current_time, and can be
 * written to and read from an object stream. writeExternal and readExternal handle the same two
 * objects in the same order, activities then time. A new field must be added to both at matching
 * positions, or reads fall out of step.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import android.text.format.Time;

import co.midalor.sdk.internal.dao.Activity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContainerForGetActivitiesByQueryResponseEntity implements Externalizable {

	private static final String TAG = ContainerForGetActivitiesByQueryResponseEntity.class.getSimpleName();

	private List<Activity> mActivities;
	private Date mCurrentTime;
	private Time time;

	public ContainerForGetActivitiesByQueryResponseEntity() {
		this.time = new Time();
	}

	/**
	 * With no annotation on this pair, Jackson derives the JSON name activities from the accessor
	 * names.
	 */
	public List<Activity> getActivities() {
		return this.mActivities;
	}

	@JsonProperty("current_time")
	public Date getCurrentTime() {
		return this.mCurrentTime;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Only the outer List type is checked at runtime, so element types are not verified until
		// the activities are used.
		this.mActivities = (List<Activity>) in.readObject();
		this.mCurrentTime = (Date) in.readObject();
	}

	public void setActivities(final List<Activity> activities) {
		this.mActivities = activities;
	}

	@JsonProperty("current_time")
	public void setCurrentTime(final Date currentTime) {
		this.mCurrentTime = currentTime;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(this.mActivities);
		out.writeObject(this.mCurrentTime);
	}
}
