/*
 * Generic one-method callback through which a result of type T is delivered.
 */
package com.alibaba.mail.base

interface ResultCallback<T> {

    fun onResult(result: T)

}
