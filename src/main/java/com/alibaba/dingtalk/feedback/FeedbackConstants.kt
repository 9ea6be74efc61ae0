/*
 * Declares the integer codes used across the feedback code for interaction display styles, drawer
 * item kinds, the multi-select switch and NPS sub-tag layout; codes in different groups reuse the
 * same values, so a value means something only within its group.
 */
package com.alibaba.dingtalk.feedback

/******************************
 * 反馈支持的展现样式
 ******************************/
const val FEEDBACK_GOOD_STYLE = 0
const val FEEDBACK_STAR_STYLE = 1
const val FEEDBACK_EMOJI_STYLE = 2
const val FEEDBACK_URL_STYLE = 3
const val FEEDBACK_NPS_STYLE = 4
const val FEEDBACK_NO_LEVEL_STYLE = 5

/******************************
 * 抽屉内容项支持的具体样式
 ******************************/
const val FEEDBACK_TAG_ITEM = 0
const val FEEDBACK_EDIT_ITEM = 1

/******************************
 * 抽屉是否支持多选
 *           ┗禁用     enable: 0
 *           ┗启用     enable: 1
 ******************************/
const val FEEDBACK_SUPPORT_MULTI_SELECT_DISABLE = 0
const val FEEDBACK_SUPPORT_MULTI_SELECT_ENABLE = 1

/******************************
 * Nps抽屉二级级联展示方式
 *           ┗按分组展示
 *           ┗聚合展示
 ******************************/
const val FEEDBACK_NPS_AGGREGATE_SUB_TAGS = 0
const val FEEDBACK_NPS_GRUOP_SUB_TAGS = 1
