package com.belvinor.parse;

import java.util.ArrayList;

public class BranchInfo {
    public ArrayList<Branch> getBranchList() { return null; }
}
