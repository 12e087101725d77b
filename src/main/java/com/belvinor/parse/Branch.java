/*
 * One branch built by parseBranchInfoResponse. parseStampInfoResponse later finds it by branchID
 * in the global BranchInfo and sets its card, so the ID has to match the one passed there exactly.
 */
package com.belvinor.parse;

/**
 * A branch of the branches reply; its stamp card (StampInfo) is fetched per branch and is null
 * until it arrives.
 */
public class Branch {

	private final String branchID, branchName;
	private StampInfo stampInfo;

	public Branch(String branchID, String branchName) {
		this.branchID = branchID;
		this.branchName = branchName;
	}

	public String getBranchID() { return branchID; }
	public String getBranchName() { return branchName; }
	public StampInfo getStampInfo() { return stampInfo; }
	public void setStampInfo(StampInfo stampInfo) { this.stampInfo = stampInfo; }
}
