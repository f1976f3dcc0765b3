/*
 * Plain data holder for an account: login email and password, session token, remaining days and
 * subscription dates, and invitation details. Each field has a getter, and every field except id
 * also has a setter. The four constructors fill progressively more fields, so any field they leave
 * out keeps its Java default: 0 for ints and null for strings.
 */
package com.quavalia.spacevpn.model;

public class User {
    /**
     * Set only by the two constructors that take it; with any other constructor it stays 0, since
     * no setter exists.
     */
    private int id;
    private String email;
    private String password;
    private String token;

    /**
     * Stored as an int, while the deadline and charge time beside it are kept as strings in
     * whatever format the caller supplies.
     */
    private int remain_days;
    private String vip_deadline;
    private String last_charge_time;

    private String invite_code;
    /**
     * invite_times is a String while be_invited is an int; the accessors keep these types, so
     * callers convert where needed.
     */
    private String invite_times;
    private int be_invited;
    private String last_order_days;


    /**
     * Leaves every field at its default so that the setters can fill it in afterwards.
     */
    public User() {
    }

    public User(String email, String password, String token, int remain_days) {
        this.email = email;
        this.password = password;
        this.token = token;
        this.remain_days = remain_days;
    }

    public User(String email, String password, String token, int remain_days, String vip_deadline,
                String last_charge_time, String invite_code, String invite_times, int be_invited) {
        this.email = email;
        this.password = password;
        this.token = token;
        this.remain_days = remain_days;
        this.vip_deadline = vip_deadline;
        this.last_charge_time = last_charge_time;
        this.invite_code = invite_code;
        this.invite_times = invite_times;
        this.be_invited = be_invited;
    }

    public User(int id, String email, String password, String token, int remain_days,
                String vip_deadline, String last_charge_time, String invite_code, String invite_times, int be_invited) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.token = token;
        this.remain_days = remain_days;
        this.vip_deadline = vip_deadline;
        this.last_charge_time = last_charge_time;
        this.invite_code = invite_code;
        this.invite_times = invite_times;
        this.be_invited = be_invited;
    }

    /**
     * Only this constructor sets last_order_days; the others leave it null unless
     * setLast_order_days is called.
     */
    public User(int id, String email, String password, String token, int remain_days,
                String vip_deadline, String last_charge_time, String invite_code,
                String invite_times, int be_invited, String last_order_days) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.token = token;
        this.remain_days = remain_days;
        this.vip_deadline = vip_deadline;
        this.last_charge_time = last_charge_time;
        this.invite_code = invite_code;
        this.invite_times = invite_times;
        this.be_invited = be_invited;
        this.last_order_days = last_order_days;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Accessor names keep the fields' underscore spelling, so JavaBeans property names match the
     * field names; for example, getRemain_days maps to remain_days.
     */
    public int getRemain_days() {
        return remain_days;
    }

    public void setRemain_days(int remain_days) {
        this.remain_days = remain_days;
    }

    public String getVip_deadline() {
        return vip_deadline;
    }

    public void setVip_deadline(String vip_deadline) {
        this.vip_deadline = vip_deadline;
    }

    public String getLast_charge_time() {
        return last_charge_time;
    }

    public void setLast_charge_time(String last_charge_time) {
        this.last_charge_time = last_charge_time;
    }

    public String getLast_order_days() {
        return last_order_days;
    }

    public void setLast_order_days(String last_order_days) {
        this.last_order_days = last_order_days;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getInvite_times() {
        return invite_times;
    }

    public void setInvite_times(String invite_times) {
        this.invite_times = invite_times;
    }

    public int getBe_invited() {
        return be_invited;
    }

    public void setBe_invited(int be_invited) {
        this.be_invited = be_invited;
    }

    @Override
    public String toString() {
        // Lists every field except id and last_order_days; the password and token values appear
        // exactly as stored.
        return "User{" +
                "email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", remain_days=" + remain_days +
                ", vip_deadline='" + vip_deadline + '\'' +
                ", last_charge_time='" + last_charge_time + '\'' +
                ", invite_code='" + invite_code + '\'' +
                ", invite_times='" + invite_times + '\'' +
                ", be_invited=" + be_invited +
                '}';
    }
}
