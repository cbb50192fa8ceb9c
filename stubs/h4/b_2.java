// Stand-in for the push SDK's log levels (obfuscated h4.b_2).
package h4;

/** Log levels, from none to most verbose. */
public enum b_2 {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
