package com.belrinix.dps;

import java.io.Serializable;
import java.util.List;

public class DPSCards implements Serializable {
    public DPSCards() {  }
    public void add(DPSCard card) { }
    public List<DPSCard> getCards() { return null; }
}
