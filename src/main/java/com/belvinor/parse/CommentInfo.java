package com.belvinor.parse;

import java.util.List;

public class CommentInfo {
    public List<Comment> getCommentsList() { return null; }
    public String getError() { return null; }
    public int getMaxNumCommentPages() { return 0; }
    public boolean isValidParse() { return false; }
}
