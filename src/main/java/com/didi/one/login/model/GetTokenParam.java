/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class GetTokenParam implements Serializable {
}
