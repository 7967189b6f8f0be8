/*
 * Plain result with public fields; a key missing from the parsed JSON leaves its field null.
 */
package com.didi.safety.god.http;

public class X1RuleCheckResp2 {
    public String title;
    public String body;
    public String rentCarUrl;
}
