/*
 * Holds one scanned code entry with its package name, quantity strings, scan flag and a selection
 * flag, and offers a static builder of a numbered list of such entries.
 */
package com.example.sc.ui.bean;

import java.util.ArrayList;
import java.util.List;

public class CurCode {
    private String code;//二维码
    private String packName;//包装名称
    private String amount;//数量
    private String isScan; //是否被扫
    private String checkAmout;//存储真实数量
    /**
     * Defaults to false, so a new entry starts unselected.
     */
    private boolean check;//是否选中

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIsScan() {
        return isScan;
    }

    public void setIsScan(String isScan) {
        this.isScan = isScan;
    }

    public String getCheckAmout() {
        return checkAmout;
    }

    public void setCheckAmout(String checkAmout) {
        this.checkAmout = checkAmout;
    }

    public static List<CurCode> xx()
    {
        List<CurCode> list = new ArrayList<>();
        // Runs i from 1 to 200 inclusive, so the list gets 200 entries with codes "1" through
        // "200"; amount, isScan and checkAmout stay null and check stays false.
        for (int i= 1;i<201;i++){
            CurCode curCode = new CurCode();
            curCode.setCode("" +i);
            curCode.setPackName("小包装");

            list.add(curCode);
        }

        return list;
    }
}
