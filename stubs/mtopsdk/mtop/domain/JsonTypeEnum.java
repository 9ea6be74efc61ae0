/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): answer formats.
 */
package mtopsdk.mtop.domain;

public enum JsonTypeEnum {
    JSON, ORIGINALJSON
}
