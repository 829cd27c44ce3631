/*
 * Provides helpers for relationship handling. Sources are converted between a comma-joined string
 * and a list or JSON array. A base fluent query builder records paging, ordering and one where
 * clause, which a subclass's get() turns into results.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RaveRelationship;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class RaveCoreRelationshipManager extends RaveCoreSupport {

	public RaveCoreRelationshipManager(Context ctx) {
		super(ctx);
	}

	/**
	 * Empty tokens are dropped and spaces are kept. For example, "a,,b" gives [a, b] and "a, b"
	 * gives [a, " b"]. A null or empty input gives an empty list.
	 */
	protected static List<String> parseSourcesFromString(String sources) {
		if (sources != null && !"".equals(sources)) {
			StringTokenizer st = new StringTokenizer(sources, ",");
			ArrayList<String> sourcesArray = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				sourcesArray.add(st.nextToken());
			}
			return sourcesArray;
		} else {
			return new ArrayList<String>();
		}
	}
	
	/**
	 * For example, ["x","y"] gives "x,y", while a null or empty array gives an empty string.
	 * getString throws JSONException for a missing element.
	 */
	protected static String sourcesToString(JSONArray sources) throws JSONException {
		StringBuffer sb = new StringBuffer();
		if (sources != null) {
			for (int i = 0; i < sources.length(); i++) {
				if (i > 0) {
					sb.append(",");
				}

				sb.append(sources.getString(i));
			}
		}

		return sb.toString();
	}

	abstract class BaseRelationshipQueryBuilder<T extends RaveRelationship>
			implements RaveRelationship.ListQueryBuilder<T> {

		/**
		 * A null value means the caller never set it. offset(int, int) sets both offset and limit,
		 * while limit(int) leaves offset untouched.
		 */
		protected Integer offset = null;
		protected Integer limit = null;
		protected RaveRelationship.WHERE whereField = null;
		protected String wherePattern = null;
		protected boolean isWhereLike = false;
		protected RaveRelationship.ORDER_BY orderBy = null;

		@Override
		public RaveRelationship.ListQueryBuilder<T> limit(int limit) {
			this.limit = limit;
			return this;
		}

		@Override
		public RaveRelationship.ListQueryBuilder<T> offset(int offset, int limit) {
			this.offset = offset;
			this.limit = limit;
			return this;
		}

		@Override
		public RaveRelationship.ListQueryBuilder<T> orderBy(RaveRelationship.ORDER_BY orderBy) {
			this.orderBy = orderBy;
			return this;
		}

		@Override
		public RaveRelationship.SearchQueryBuilder<T> where(final RaveRelationship.WHERE field) {
			// Both terminal methods write into the enclosing builder and return it, so the chain
			// continues on the same builder. A later where call overwrites the earlier clause.
			return new RaveRelationship.SearchQueryBuilder<T>() {
				@Override
				public RaveRelationship.ListQueryBuilder<T> equals(String pattern) {
					whereField = field;
					wherePattern = pattern;
					isWhereLike = false;
					return listQueryBuilder;
				}

				@Override
				public RaveRelationship.ListQueryBuilder<T> like(String pattern) {
					whereField = field;
					wherePattern = pattern;
					isWhereLike = true;
					return listQueryBuilder;
				}
			};
		}

		@Override
		public abstract List<T> get();

		/**
		 * This exists because inside the anonymous search builder, `this` would refer to that
		 * anonymous object rather than to the enclosing list builder.
		 */
		protected RaveRelationship.ListQueryBuilder<T> listQueryBuilder = this;
	}
}
