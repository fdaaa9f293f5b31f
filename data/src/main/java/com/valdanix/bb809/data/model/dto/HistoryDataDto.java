package com.valdanix.bb809.data.model.dto;

import java.util.List;
import java.util.Map;

/**
 * One page of the history service's answer: the total row count and this page's records.
 */
public class HistoryDataDto {

    private int rowCount;

    private List<Map<String, Object>> items;

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }
}
