/*
 * Filled by Gson in AbsRpcCallback through its public fields; T is each call's result type, such
 * as UploadResp2.
 */
package com.didi.safety.god.http;

/**
 * Envelope of the capture service's answers: {"apiCode":200,"apiMsg":..,"data":{"code":100000,"message":..,"result":{..}}}.
 */
public class SafetyResponse2<T> {
    public int apiCode;
    public String apiMsg;
    public Data<T> data;

    public static class Data<T> {
        public int code;
        public String message;
        public T result;
    }
}
