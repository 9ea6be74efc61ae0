/*
 * Gives UploadControl's completion check a second interface type, adding no members of its own.
 */
package com.alibaba.alimei.sdk.attachment;

public interface Cancelable2 extends UploadControl {
}
