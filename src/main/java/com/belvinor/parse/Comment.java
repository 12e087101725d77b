package com.belvinor.parse;


public class Comment {
    public String getCommentAuthor() { return null; }
    public String getCommentContent() { return null; }
    public String getCommentDate() { return null; }
}
