/*
 * Declares tracking hooks: register and commit take a page tag, an identifier and two string maps,
 * and uploadClickProps records click properties for a nullable view.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.view.View

interface IFeedbackStatisticsDep {

    fun register(pageTag: String, identifier: String, utMap: Map<String, String>, loftMap: Map<String, String>)

    fun uploadClickProps(target: View?, utModel: String, utMap: Map<String, String>?, pageName: String?)

    fun commit(pageTag: String, identifier: String, utMap: Map<String, String>, loftMap: Map<String, String>)

}
