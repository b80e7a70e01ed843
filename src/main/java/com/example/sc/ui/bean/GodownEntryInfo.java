/*
 * One inbound order line: the same vaccine details and counters as an outbound line, plus the
 * order's type code, which GodownEntryActivity reads to choose between add and check_scan.
 */
package com.example.sc.ui.bean;

public class GodownEntryInfo extends OutboundOrderInfo {
    private String typeCode;//类型编码

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
