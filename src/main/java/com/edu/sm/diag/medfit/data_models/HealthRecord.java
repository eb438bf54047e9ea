/*
 * Mutable holder for one person's profile details. The constructor sets every field except
 * nickname, remarks and visits, which start at "", "" and 0 until a caller assigns them. The name
 * argument goes into title and the number argument into phone.
 */
package com.edu.sm.diag.medfit.data_models;

public final class HealthRecord {

    public String title;
    public int age;
    public String gender;
    public String city;
    public String country;
    public String phone;
    public String contactEmail;
    public String address;
    public String nickname="";
    public String remarks="";
    public int visits = 0;
    public int height;
    public String code;
    public HealthRecord(String name, int age, String gender, String city, String country, String number, String email, String address,int height,String code) {
        this.title = name;
        this.age = age;
        this.gender = gender;
        this.city = city;
        this.country = country;
        this.phone = number;
        this.contactEmail = email;
        this.address = address;
        this.height = height;
        this.code = code;
    }
}
