/*
 * Subclass that adds nothing to MessageCompose and gives the same screen a second class name.
 */
package com.alibaba.cloudmail.activity;

public class MessageComposeOpen extends MessageCompose {
}
