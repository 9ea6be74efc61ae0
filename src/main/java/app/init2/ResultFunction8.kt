/*
 * Marker type over Function<R> carrying eight parameter types P1 to P8; it declares no invoke.
 */
package app.init2

interface ResultFunction8<P1,P2,P3,P4,P5,P6,P7,P8,R> : Function<R>
{
}
