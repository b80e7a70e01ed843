/*
 * Carries one outbound order line: vaccine details such as maker, dates, batch and package spec as
 * strings, plus two integer counters, one for the piece count and one for how many codes were
 * scanned. Nothing is checked or converted, so dates stay as whatever text the caller set. The
 * last four fields share names and types with OrderFile, so values can be copied one to one
 * between the two.
 */
package com.example.sc.ui.bean;

public class OutboundOrderInfo {
    private String vaccineName;//疫苗名称

    private String manufacturer;//生产厂家
    private String produceDate;//生产日期
    private String attribute;//类别
    private String vaccineBatch;//批号
    private String packageInfo;//包装规格
    private String expirationDate;//失效期
    /**
     * Primitive int, so it reads 0 until set, unlike the string fields, which read null.
     */
    private int count;//件数
    /**
     * Also starts at 0; nothing here ties it to count, so any comparison of scanned against
     * expected pieces is up to the caller.
     */
    private int scanAmount;//扫码数
    private String batchId;//批签发
    /**
     * certNo, approveNo, inBillNo and pdfPath, like the other strings, stay null until set.
     */
    private String certNo;
    private String approveNo;
    private String inBillNo;
    private String pdfPath;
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
    public String getProduceDate() {
        return produceDate;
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

    public String getExpirationDate() {
        return expirationDate;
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
