/*
 * Abstracts a mail connection: its streams, text responses, name, security and connection status,
 * and self-copying.
 */
package com.alibaba.cloudmail.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Transport extends Cloneable{
	boolean isSecure();

	InputStream getInputStream();

	OutputStream getOutputStream();

	String readResponse() throws IOException;

	String getName();

	boolean isConnected();

	Transport copy();
}
