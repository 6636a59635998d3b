package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat search settings: the two sort types.
public class SearchMgr {
    private int allFilesSortType, searchMessageSortType;
    public int getAllFilesSortType() { return allFilesSortType; }
    public void setAllFilesSortType(int t) { allFilesSortType = t; }
    public int getSearchMessageSortType() { return searchMessageSortType; }
    public void setSearchMessageSortType(int t) { searchMessageSortType = t; }
}
