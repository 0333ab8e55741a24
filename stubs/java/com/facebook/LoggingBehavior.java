// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): the logging kinds.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
