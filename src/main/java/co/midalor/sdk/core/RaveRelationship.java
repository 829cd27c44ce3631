package co.midalor.sdk.core;

import java.util.List;

/**
 * A user in one of the current user's relationship lists (friends, followers, following).
 */
public interface RaveRelationship extends RaveUser {

    /**
     * Fields a list query can match on.
     */
    public enum WHERE {
        DISPLAY_NAME,
        REAL_NAME,
        USERNAME
    }

    /**
     * Orders a list query can sort by.
     */
    public enum ORDER_BY {
        DISPLAY_NAME,
        DISPLAY_NAME_DESC,
        USERNAME,
        USERNAME_DESC,
        REAL_NAME,
        REAL_NAME_DESC
    }

    /**
     * Builds a query over a cached relationship list; get() runs it.
     */
    public static interface ListQueryBuilder<T extends RaveRelationship> {
        ListQueryBuilder<T> limit(int limit);

        ListQueryBuilder<T> offset(int offset, int limit);

        ListQueryBuilder<T> orderBy(ORDER_BY orderBy);

        SearchQueryBuilder<T> where(WHERE field);

        List<T> get();
    }

    /**
     * Completes a where clause with an exact match or an SQL LIKE pattern.
     */
    public static interface SearchQueryBuilder<T extends RaveRelationship> {
        ListQueryBuilder<T> equals(String pattern);

        ListQueryBuilder<T> like(String pattern);
    }

    /**
     * @return the sources the relationship came from
     */
    List<String> getSources();
}
