package com.alibaba.alimei.orm.internal;

/**
 * Declares no members, so it holds no state and defines no behavior.
 */
final class DefaultDatabase {
}
