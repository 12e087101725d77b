package com.belvinor.parse;


public class ShareData {
    public ShareData() {  }
    public String getImageURL() { return null; }
    public String getLink() { return null; }
    public String getMailAttachment() { return null; }
    public String getMailBody() { return null; }
    public String getMailSubject() { return null; }
    public String getMailTo() { return null; }
    public String getSmsBody() { return null; }
    public String getTitle() { return null; }
    public void setDescription(String synopsis) { }
    public void setFbImageURL(String str) { }
    public void setFbShareType(int i) { }
    public void setImageURL(String originalImageURL) { }
    public void setLink(String link) { }
    public void setMailAttachment(String mailAttachmentFilePath) { }
    public void setMailBody(String mailBody) { }
    public void setMailSubject(String title) { }
    public void setMailTo(String str) { }
    public void setSmsBody(String smsBody) { }
    public void setTitle(String title) { }
}
