/*
 * Functional interface that tests a condition on two values of different types.
 */
package util.predicate

fun interface BiPredicate<T, U> {
    fun test(t: T, u: U): Boolean
}
