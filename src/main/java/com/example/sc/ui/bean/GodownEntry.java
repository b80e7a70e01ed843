/*
 * One inbound order as the order list and the order screen show it: its ids and number, the
 * sending unit, the order type and the confirm status, all as the server's strings.
 */
package com.example.sc.ui.bean;

public class GodownEntry {
    private String sendUnitName;//发货单位
    private String orderNo;//订单号
    private String orderId;//出入库id
    private String typeName;//类型名称
    private String typeCode;//类型编码
    private String orderCode;
    private String confirmStatus;//确认状态

    public String getSendUnitName() {
        return sendUnitName;
    }

    public void setSendUnitName(String sendUnitName) {
        this.sendUnitName = sendUnitName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }
}
