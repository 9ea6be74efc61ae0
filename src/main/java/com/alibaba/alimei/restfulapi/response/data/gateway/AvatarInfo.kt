package com.alibaba.alimei.restfulapi.response.data.gateway

/**
 * The "avatar" object of an EmailUser. Nothing reads its members, so gson leaves its content
 * aside.
 */
class AvatarInfo
