package com.belvinor.parse;

import java.util.List;

public class Addon {
    public Addon() {  }
    public void addSelectedFacet(Options selectedOption) { }
    public String getCaption() { return null; }
    public int getChoiceLimit() { return 0; }
    public List<Options> getSelectedFacet() { return null; }
    public void setCaption(String caption) { }
    public void setChoiceLimit(int choiceLimit) { }
}
