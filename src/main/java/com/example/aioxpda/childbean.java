/*
 * Gson target for the children found by BatchActivity's search: message holds the children. Field
 * names are the JSON keys; selected is the single-choice flag ChildAdapter keeps.
 */
package com.example.aioxpda;

import java.util.List;

public class childbean {

    public List<Data> message;

    public static class Data {
        private String childId;
        private String name;
        private String gender;
        private String birthDate;
        private String fatherName;
        private String phone;
        private boolean selected;

        public String getChildId() {
            return childId;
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
