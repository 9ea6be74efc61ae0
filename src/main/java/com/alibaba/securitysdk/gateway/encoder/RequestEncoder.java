/*
 * Contract for filling in and signing a client request before sending.
 */
package com.alibaba.securitysdk.gateway.encoder;

public interface RequestEncoder<ClientRequest> {
  void encode(ClientRequest request);
}
