/*
 * Holds a Data object in the public field message, with plain getters and setters; Data carries
 * the two strings curCode and vacName.
 */
package com.example.aioxpda;

public class miaobean {

    public Data message;
    public Data getMessage() {
        return message;
    }
    public void setMessage(Data message) {
        this.message = message;
    }

    public static class Data {
        private String curCode;
        private String vacName;

        public String getCurCode() {
            return curCode;
        }

        public void setCurCode(String curCode) {
            this.curCode = curCode;
        }

        public String getVacName() {
            return vacName;
        }

        public void setVacName(String vacName) {
            this.vacName = vacName;
        }
    }



}
