// Stand-in for the location SDK's trace-source tags: which system source a fix came from.
package com.didichuxing.bigdata.dp.locsdk.trace.data;

public enum ETraceSource {
    gps,
    googleflp,
    nlp
}
