/*
 * Declares a two-argument callable from P1 and P2 to R, invoked with call syntax.
 */
package app.init2

interface ResultFunction2<P1,P2,R> : Function<R>
{
    operator fun invoke(arg1:P1,arg2:P2):R
}
