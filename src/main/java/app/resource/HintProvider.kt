/*
 * Declares one method that returns a display hint, which may be null.
 */
package app.resource

interface HintProvider {
	fun getDisplayHint(): String?
}
