// Stand-in for the maker's VDR (dead-reckoning) SDK's map-matching result: the planned road link id.
package com.didi.vdr.entity;

public class VDRLinkInfo {
    public long mPlanLinkID;
}
