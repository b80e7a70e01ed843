/*
 * One row of a scan's lists: a scanned code (detail) or a batch with its count (total). The
 * screens fill it from the server's JSON keys BatchNumber, curCode, vaccineBatchId, vaccineName
 * and amount.
 */
package com.example.aioxpda;

public class DtoForShow {
    private String batchNumber;
    private String curCode;
    private String batchId;
    private String vaccineName;
    private long amount;

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
