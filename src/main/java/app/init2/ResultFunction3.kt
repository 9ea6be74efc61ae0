/*
 * Declares a three-argument callable returning R, invoked with call syntax through operator
 * invoke.
 */
package app.init2

interface ResultFunction3<P1,P2,P3,R> : Function<R>
{
    operator fun invoke(arg1:P1,arg2:P2,arg3:P3):R
}
