package com.torbedex.model;

/**
 * Four strings: a team member's name, id, email and mobile.
 */
public class FourFieldBean extends KeyValue {
    private String third;
    private String fourth;

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
