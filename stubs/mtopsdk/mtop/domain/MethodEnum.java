/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): request methods.
 */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET, POST
}
