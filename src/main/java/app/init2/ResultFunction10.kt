/*
 * Marker type over Function<R> carrying ten parameter types P1 to P10; it declares no invoke.
 */
package app.init2

interface ResultFunction10<P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,R> : Function<R>
{
}
