/*
 * Single-method source of the current time in milliseconds.
 */
package unnamed;

interface Clock {
    long getTimeMillis();
}
