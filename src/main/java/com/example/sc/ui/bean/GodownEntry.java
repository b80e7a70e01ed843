/*
 * One inbound order as the order list and the order screen show it: the same ids, number, order
 * type and confirm status as an outbound order, all as the server's strings, plus the sending unit.
 */
package com.example.sc.ui.bean;

public class GodownEntry extends OutboundOrder {
    private String sendUnitName;//发货单位

    public String getSendUnitName() {
        return sendUnitName;
    }

    public void setSendUnitName(String sendUnitName) {
        this.sendUnitName = sendUnitName;
    }
}
