/*
 * Marker type over Function<R> carrying nine parameter types P1 to P9; it declares no invoke.
 */
package app.init2

interface ResultFunction9<P1,P2,P3,P4,P5,P6,P7,P8,P9,R> : Function<R>
{
}
