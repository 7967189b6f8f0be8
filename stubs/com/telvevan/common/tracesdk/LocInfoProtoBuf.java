// Stand-in for the trace SDK's protobuf-generated location messages (LocInfoProtoBuf): only the cell type enum
// that CellUnit names; no protobuf runtime.
package com.telvevan.common.tracesdk;

public final class LocInfoProtoBuf {

    private LocInfoProtoBuf() {
    }

    public static final class CellInfo {

        private CellInfo() {
        }

        public enum CellType {
            UNKNOWN
        }
    }
}
