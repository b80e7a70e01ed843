/*
 * Carries one line of an inbound order: the vaccine's details as strings, the planned piece count
 * and the scanned amount as ints, the order's type code (which decides the scan mode) and the
 * file fields the files screen lists. The order screen hands the rows to that screen as Gson JSON,
 * so the field names are part of that hand-over.
 */
package com.example.sc.ui.bean;

public class GodownEntryInfo {
    private String typeCode;//类型编码
    private String vaccineName;//疫苗名称
    private String manufacturer;//生产厂家
    private String produceDate;//生产日期
    private String attribute;//类别
    private String vaccineBatch;//批号
    private String packageInfo;//包装规格
    private String expirationDate;//失效期
    private int count;//件数
    private int scanAmount;//扫码数
    private String batchId;//批签发
    private String certNo;//注册证书编号
    private String approveNo;//批准文号
    private String inBillNo;
    private String pdfPath;

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setProduceDate(String produceDate) {
        this.produceDate = produceDate;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getVaccineBatch() {
        return vaccineBatch;
    }

    public void setVaccineBatch(String vaccineBatch) {
        this.vaccineBatch = vaccineBatch;
    }

    public String getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(String packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getScanAmount() {
        return scanAmount;
    }

    public void setScanAmount(int scanAmount) {
        this.scanAmount = scanAmount;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getApproveNo() {
        return approveNo;
    }

    public void setApproveNo(String approveNo) {
        this.approveNo = approveNo;
    }

    public String getInBillNo() {
        return inBillNo;
    }

    public void setInBillNo(String inBillNo) {
        this.inBillNo = inBillNo;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }
}
