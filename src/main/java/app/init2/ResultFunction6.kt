/*
 * Declares a six-argument callable returning R, invoked with call syntax through operator invoke.
 */
package app.init2

interface ResultFunction6<P1,P2,P3,P4,P5,P6,R> : Function<R>
{
    operator fun invoke(arg1:P1,arg2:P2,arg3:P3,arg4:P4,arg5:P5,arg6:P6):R
}
