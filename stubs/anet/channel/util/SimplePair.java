/*
 * Stand-in for the network SDK's SimplePair (anet, a vendor SDK with no public artifact): an
 * immutable pair, such as FlowControl's (code, delay).
 */
package anet.channel.util;

public class SimplePair<F, S> {

    public final F first;
    public final S second;

    private SimplePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> SimplePair<F, S> makePair(F first, S second) {
        return new SimplePair<>(first, second);
    }
}
