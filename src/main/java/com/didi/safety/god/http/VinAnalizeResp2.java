/*
 * Plain result with public fields; a key missing from the parsed JSON leaves its field null.
 */
package com.didi.safety.god.http;

public class VinAnalizeResp2 {
    public String carInfo;
    public String brandId;
    public String seriesId;
}
