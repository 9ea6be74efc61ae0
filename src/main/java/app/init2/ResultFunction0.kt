/*
 * Declares a callable taking no arguments and returning R, invoked with call syntax.
 */
package app.init2

interface ResultFunction0<R> : Function<R>
{
    operator fun invoke():R
}
