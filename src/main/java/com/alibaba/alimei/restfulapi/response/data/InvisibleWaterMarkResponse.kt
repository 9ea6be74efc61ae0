/*
 * Response holder whose nullable data string starts as null and is filled in after the no-argument
 * constructor runs.
 */
package com.alibaba.alimei.restfulapi.response.data

class InvisibleWaterMarkResponse {

    var data: String? = null

    constructor() : super()
}
