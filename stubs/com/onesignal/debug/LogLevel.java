// Stand-in for the push SDK's log levels.
package com.onesignal.debug;

/** Log levels, from none to most verbose. */
public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
