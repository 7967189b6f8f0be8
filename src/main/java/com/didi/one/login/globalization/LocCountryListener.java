/*
 * Callback that supplies the current LocCountry to GlobalizationController on demand.
 */
package com.didi.one.login.globalization;

public interface LocCountryListener {
    LocCountry getLocCountry();
}
