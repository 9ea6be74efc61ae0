/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): the base of a parsed
 * gateway answer, whose data each answer class gives.
 */
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {
    public abstract Object getData();
}
