/*
 * Extends the icon-font text-view contract with a checked state that can be read and written.
 */
package com.alibaba.dingtalk.feedback.dependency.viewinterface

interface IIconFontCheckbox : IIconFontTextView {

    var isChecked : Boolean
}
