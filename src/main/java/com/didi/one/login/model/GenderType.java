/*
 * String codes for gender: "1" male, "2" female.
 */
package com.didi.one.login.model;

public class GenderType {

    /**
     * 男生
     */
    public static final String GENDER_MALE = "1";
    /**
     * 女生
     */
    public static final String GENDER_FEMALE = "2";

}
