/*
 * Plain holder of five string values for one order file: cert number, approval number, inbound
 * bill number, vaccine name and a PDF path. It has no logic; every field starts null and each
 * getter returns exactly what its setter last stored.
 */
package com.example.sc.ui.bean;

public class OrderFile {
    private String certNo;//合格证
    private String approveNo;//批签发
    private String inBillNo;//地址编号
    private String vaccName;//疫苗名称
    private String pdfPath;//pdf文件地址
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

    public String getVaccName() {
        return vaccName;
    }

    public void setVaccName(String vaccName) {
        this.vaccName = vaccName;
    }

}
