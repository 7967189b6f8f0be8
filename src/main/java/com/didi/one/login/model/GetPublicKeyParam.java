package com.didi.one.login.model;

/**
 * The public-key request sends the same fields as the gatekeeper request.
 */
public class GetPublicKeyParam extends GetKeeperParam {
}
