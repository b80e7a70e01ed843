/*
 * Gson target for the children due at a site (appBatchVacc selVacList): message holds the
 * children, each with its own id and the id of its due dose (detailId). Field names are the JSON
 * keys; selected is the single-choice flag ChildAdapter2 keeps.
 */
package com.example.aioxpda;

import java.util.List;

public class childbean2 {

    public List<Data> message;

    public static class Data {
        private String id;
        private String detailId;
        private String name;
        private String gender;
        private String birthDate;
        private String fatherName;
        private String phone;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getDetailId() {
            return detailId;
        }

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getFatherName() {
            return fatherName;
        }

        public String getPhone() {
            return phone;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
