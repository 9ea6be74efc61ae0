/*
 * Declares a file-private tag string, visible only within this file.
 */
package org.android.agoo.honor

private val TAG: String = "HonorMsgParseImpl"
