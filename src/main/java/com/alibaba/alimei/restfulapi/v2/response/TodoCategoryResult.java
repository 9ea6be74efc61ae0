/*
 * Empty response type with no fields or methods; instances carry no data.
 */
package com.alibaba.alimei.restfulapi.v2.response;

public class TodoCategoryResult {
}
