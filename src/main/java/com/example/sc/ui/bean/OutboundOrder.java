/*
 * One outbound order as the order list, the order screen and the print dialog use it: its ids and
 * number, the receiving unit, the order type, maker and attribute, the confirm status, and the
 * amount printed on the order's label (set just before printing).
 */
package com.example.sc.ui.bean;

public class OutboundOrder {
    private String reachUnitName;//收货单位
    private String orderNo;//订单号
    private String orderId;//出入库id
    private String typeName;//类型名称
    private String typeCode;//类型编码
    private String orderCode;
    private String manufacturer;//生产厂家
    private String attribute;//类别
    private String confirmStatus;//确认状态
    private String amout;//数量

    public String getReachUnitName() {
        return reachUnitName;
    }

    public void setReachUnitName(String reachUnitName) {
        this.reachUnitName = reachUnitName;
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

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getAmout() {
        return amout;
    }

    public void setAmout(String amout) {
        this.amout = amout;
    }
}
