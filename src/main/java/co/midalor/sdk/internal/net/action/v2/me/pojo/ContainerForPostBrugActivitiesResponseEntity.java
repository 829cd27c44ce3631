/*
 * Holds a list of activities and a server time, like the query response container, but the
 * current_time setter takes the raw string and converts it through an Android Time parser into a
 * Date. The stream form is activities then time, read back in that order. A nested Recipients type
 * externalizes a single list of strings on its own.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import android.text.format.Time;

import co.midalor.sdk.internal.dao.Activity;
import co.midalor.util.logger.RaveLog;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContainerForPostBrugActivitiesResponseEntity implements Externalizable {

	private static final String TAG = ContainerForPostBrugActivitiesResponseEntity.class.getSimpleName();

	private List<Activity> mActivities;
	private Date mCurrentTime;
	/**
	 * Externalizable rebuilds objects through the public no-arg constructor, so this parser exists
	 * even on instances restored by readExternal, and setCurrentTime never finds it null.
	 */
	private Time time;

	public ContainerForPostBrugActivitiesResponseEntity() {
		this.time = new Time();
	}

	public List<Activity> getActivities() {
		return this.mActivities;
	}

	@JsonProperty("current_time")
	public Date getCurrentTime() {
		return this.mCurrentTime;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.mActivities = (List<Activity>) in.readObject();
		this.mCurrentTime = (Date) in.readObject();
	}

	public void setActivities(final List<Activity> activities) {
		this.mActivities = activities;
	}

	@JsonProperty("current_time")
	public void setCurrentTime(final String currentTime) {
		RaveLog.i(TAG, currentTime);
		// Time.parse throws TimeFormatException on a string it cannot read; the assignment below
		// then never runs, so mCurrentTime keeps its previous value.
		this.time.parse(currentTime);
		// toMillis(false) makes Time use its isDst field when converting the parsed fields to
		// epoch milliseconds.
		this.mCurrentTime = new Date(this.time.toMillis(false));
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(this.mActivities);
		out.writeObject(this.mCurrentTime);
	}

	/**
	 * Its stream form is the one list object, so readExternal restores exactly what writeExternal
	 * stored.
	 */
	public static class Recipients implements Externalizable {

		private List<String> mNotFoundList;

		@JsonProperty("")
		public List<String> getNotFoundList() {
			return this.mNotFoundList;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.mNotFoundList = (List<String>) in.readObject();
		}

		public void setNotFoundList(final List<String> notFoundList) {
			this.mNotFoundList = notFoundList;
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.mNotFoundList);
		}
	}
}
