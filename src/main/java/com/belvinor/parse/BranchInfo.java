/*
 * Filled by parseBranchInfoResponse, which appends to this live list in reply order.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The branches that keep stamp cards.
 */
public class BranchInfo {

	private ArrayList<Branch> branchList = new ArrayList<Branch>();

	public ArrayList<Branch> getBranchList() { return branchList; }
}
