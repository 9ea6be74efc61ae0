package com.alibaba.alimei.restfulapi.response.data.calendar

/**
 * Start or end of a busy period in a schedule answer; the app reads only the period's status, so
 * nothing of the time is kept.
 */
class ScheduleTime
