/*
 * Holds one observation of a mobile cell in public mutable fields, with a one-line toString for
 * logs.
 */
package com.telvevan.common.tracesdk.data;

import com.telvevan.common.tracesdk.LocInfoProtoBuf.CellInfo;

public class CellUnit
{
	public boolean mIsRegistered = false;
	/**
	 * mCellType starts as UNKNOWN and mMnc, mLac and mCellId start at -1; the other ints start at
	 * 0.
	 */
	public CellInfo.CellType mCellType = CellInfo.CellType.UNKNOWN;
	public int mMcc;
	public int mMnc = -1;
	public int mLac = -1;
	public int mCellId = -1;
	public int mPsc;
	public int mRssi;
	public boolean mIsRoaming;
	public int mLongitude;
	public int mLatitude;
	public int mRsrp;
	public int mRsrq;
	public int mRssnr;
	public int mPci;
	public int mEarfcn;

	@Override
	public String toString()
	{
		// Prints every field in declaration order inside braces, with a trailing comma before the
		// closing brace.
		return "{" +
				"Registered=" + mIsRegistered +
				",CellType=" + mCellType +
				",Mcc=" + mMcc +
				",Mnc=" + mMnc +
				",Lac=" + mLac +
				",CellId=" + mCellId +
				",Psc=" + mPsc +
				",Rssi=" + mRssi +
				",IsRoaming=" + mIsRoaming +
				",Longitude=" + mLongitude +
				",Latitude=" + mLatitude +
				",Rsrp=" + mRsrp +
				",Rsrq=" + mRsrq +
				",Rssnr=" + mRssnr +
				",Pci=" + mPci +
				",Earfcn=" + mEarfcn +
				",}";
	}
}
