package com.belvinor.parse;

import java.util.List;

public class OrderHistory {
    public OrderHistory() {  }
    public int getCurrent_page() { return 0; }
    public List<OrderHistoryItem> getItems() { return null; }
    public ServerMaintainance getServer_maintenance() { return null; }
    public int getTotalPageNumber() { return 0; }
}
