/*
 * Stand-in for the Facebook SDK's LoggingBehavior (the Facebook SDK can't be had here): the
 * kinds of logging the callers turn on.
 */
package com.facebook;

public enum LoggingBehavior {
    DEVELOPER_ERRORS,
    APP_EVENTS,
    CACHE,
    GRAPH_API_DEBUG_INFO,
    GRAPH_API_DEBUG_WARNING
}
