package com.belvinor.parse;

import java.util.List;

public class Notification {
    public List<Notification> getNotificationList() { return null; }
}
