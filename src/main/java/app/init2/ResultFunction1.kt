/*
 * Declares a one-argument callable from P1 to R, invoked with call syntax.
 */
package app.init2

interface ResultFunction1<P1,R> : Function<R>
{
    operator fun invoke(arg1:P1):R
}
