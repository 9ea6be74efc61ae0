package com.alibaba.alimei.restfulapi.data.encrypt;

/**
 * The algorithm a mail body or attachment is encrypted with, as the server names it in the
 * "algorithm" field of BodyEptData/AttachEptData and the "type" of KeyInfo/AttachKeyInfo. PLAIN
 * marks unencrypted content.
 */
public enum EncryptAlgType {
    PLAIN
}
