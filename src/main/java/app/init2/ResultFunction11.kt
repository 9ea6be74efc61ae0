/*
 * Marker type over Function<R> carrying eleven parameter types P1 to P11; it declares no invoke.
 */
package app.init2

interface ResultFunction11<P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,R> : Function<R>
{
}
