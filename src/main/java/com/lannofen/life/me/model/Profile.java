/*
 * Holds a user's profile fields, with defaults of 170 for height, 50 for weight and 5000 for
 * salary, and helpers that turn them into display text. copyFrom carries one profile's values into
 * another. It never copies uin or token, and copies the avatar and name only when the source has a
 * valid URL or a non-empty name. An unset birthday is created with Birthday's own defaults the
 * first time it is read.
 */
package com.lannofen.life.me.model;

import android.text.TextUtils;

import com.lannofen.life.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile implements Serializable {

    private String uin;
    private String token;
    private String avatarUrl;
    private String name;
    private Gender gender;
    private String address;
    private String tags;
    private String sign;
    private String title;
    private Birthday birthday;
    private int height = 170;
    private int weight = 50;
    private String occupation;
    private int salary = 5000;
    private boolean needsCertification;
    /**
     * Starts empty, so getImgs is non-null unless setImgs is later given null.
     */
    private List<String> imgs = new ArrayList<>();

    /**
     * Does nothing if either profile is null. The other fields are copied even when null or empty,
     * and the image list is handed over by reference, so both profiles then share the same list.
     */
    public static void copyFrom(Profile dest, Profile src) {
        if (src != null && dest != null) {
            if (StringUtils.isValidUrl(src.getAvatarUrl())) {
                dest.setAvatarUrl(src.getAvatarUrl());
            }
            if (!TextUtils.isEmpty(src.getName())) {
                dest.setName(src.getName());
            }
            dest.setGender(src.getGender());
            dest.setAddress(src.getAddress());
            dest.setNeedsCertification(src.needsCertification());
            // The birthday passes through text: reading it from src creates a default one if
            // unset, and dest parses that text into its own Birthday.
            dest.setBirthday(src.getBirthdayText());
            dest.setSign(src.getSign());
            dest.setTags(src.getTags());
            dest.setHeight(src.getHeight());
            dest.setWeight(src.getWeight());
            dest.setOccupation(src.getOccupation());
            dest.setSalary(src.getSalary());
            dest.setTitle(src.getTitle());
            dest.setImgs(src.getImgs());
        }
    }

    /**
     * Returns an empty string instead of null; getToken does the same.
     */
    public String getUin() {
        return uin == null ? "" : uin;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public void setNeedsCertification(boolean needsCertification) {
        this.needsCertification = needsCertification;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setSalary(int salary) {
        this.salary = salary;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * An unset gender reads as UNKNOWN.
     */
    public Gender getGender() {
        return gender == null ? Gender.UNKNOWN : gender;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Only FEMALE gives the female label; MALE, UNKNOWN and an unset gender all give the male
     * label.
     */
    public String getGenderText() {
        return Gender.FEMALE.equals(gender) ? "女" : "男";
    }

    /**
     * Birthday.parse reads the year, month and day from the text. Text of 7 characters or fewer
     * keeps the default birthday.
     */
    public void setBirthday(String date) {
        this.birthday = Birthday.parse(date);
    }

    public String getTags() {
        return tags;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean needsCertification() {
        return needsCertification;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBirthdayText() {
        if (birthday == null) {
            birthday = new Birthday();
        }
        return birthday.toDateString();
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public Birthday getBirthday() {
        if (birthday == null) {
            birthday = new Birthday();
        }
        return birthday;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public String getSign() {
        return sign;
    }

    public int getHeight() {
        return height;
    }

    public String getHeightText() {
        return height + " cm";
    }

    public int getWeight() {
        return weight;
    }

    public String getWeightText() {
        return weight + " kg";
    }

    public String getOccupation() {
        return occupation;
    }

    public int getSalary() {
        return salary;
    }

    /**
     * Maps the salary to a band label with inclusive upper bounds: 1000 falls in the lowest band,
     * 1001 in the next, 10000 in the 5001 to 10000 band, and 20001 or more in the top band.
     */
    public String getSalaryRange() {
        return salary < 1001 ? "1000以内" : salary < 3001 ? "1001 ~ 3000"
                : salary < 5001 ? "3001 ~ 5000"
                : salary < 10001 ? "5001 ~ 10000"
                : salary < 20001 ? "10001 ~ 20000" : "20000以上";
    }

    /**
     * Age comes from Birthday.getAge measured against today's date, with the age-unit suffix
     * appended.
     */
    public String getAgeText() {
        if (birthday == null) {
            birthday = new Birthday();
        }
        return birthday.getAge() + "岁";
    }

    @Override
    public String toString() {
        return "Profile{" +
                "uin='" + uin + '\'' +
                ", token='" + token + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", name='" + name + '\'' +
                ", gender=" + gender +
                '}';
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getTitle() {
        return title;
    }
}
