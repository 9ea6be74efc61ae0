/*
 * Holds three independent boolean flags, fixed at construction.
 */
package calendar.data

class TriFlags(
    val flagFirst: Boolean,
    val flagSecond: Boolean,
    val flagThird: Boolean
)
