/*
 * Mutable carrier for the inputs of an outgoing web request, with fields grouped by the payload
 * each service takes and a plain getter and setter for each. webRequestType is the only int;
 * everything else is a String, including coordinates and the tracking flag, so any parsing or
 * formatting happens in callers.
 */
package com.lanratro.model;

/**
 * Fields have package access, so other classes in com.lanratro.model can read or change them
 * without going through the setters.
 */
public class WebRequestModel {
    /**
     * Starts at 0 until set; nothing in this class checks it against which fields were filled. The
     * String fields below mostly start as empty strings rather than null, so they can be read
     * without null checks unless a setter has stored null.
     */
    int webRequestType;
    //BD Service Payload
    String bdId = "";
    String password = "";
    String bdToken = "";
    String newpassword = "";

    //CoolerInfo Service Payload
    String coolerId = "";
    String storeId = "";
    /**
     * Latitude and longitude are kept as text, with no range check or number parsing here.
     */
    String latitude = "";
    String longitude = "";

    //Visit Service Payload
    String tagId = "";
    String visitToken = "";
    /**
     * startTime and endTime are stored as text with no format check, and their order is not
     * enforced here.
     */
    String startTime = "";
    String endTime = "";

    //Generic Web Service
    String url = "";

    //Gateway Service
    String isTracking = "";

    //TempScan
    String tagMajorMinor = "";

    //Gateway
    String gateWayMac = "";
    String gateWayRegFlag = "";

    //Gateway
    String deviceAddress;
    /**
     * Unlike the fields above, deviceAddress, proximity and date have no initialiser, so their
     * getters return null until set.
     */
    String proximity;
    String date;

    public String getGateWayMac() {
        return gateWayMac;
    }

    public void setGateWayMac(String gateWayMac) {
        this.gateWayMac = gateWayMac;
    }

    public String getGateWayRegFlag() {
        return gateWayRegFlag;
    }

    public void setGateWayRegFlag(String gateWayRegFlag) {
        this.gateWayRegFlag = gateWayRegFlag;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }

    public String getIsTracking() {
        return isTracking;
    }

    /**
     * isTracking is a String, not a boolean, so the accepted values are whatever callers write.
     */
    public void setIsTracking(String isTracking) {
        this.isTracking = isTracking;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWebRequestType() {
        return webRequestType;
    }

    public void setWebRequestType(int webRequestType) {
        this.webRequestType = webRequestType;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value as given, with no trimming or validation, like every setter in this class.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getBdToken() {
        return bdToken;
    }

    public void setBdToken(String bdToken) {
        this.bdToken = bdToken;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public String getCoolerId() {
        return coolerId;
    }

    public void setCoolerId(String coolerId) {
        this.coolerId = coolerId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getVisitToken() {
        return visitToken;
    }

    public void setVisitToken(String visitToken) {
        this.visitToken = visitToken;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTagMajorMinor() {
        return tagMajorMinor;
    }

    public void setTagMajorMinor(String tagMajorMinor) {
        this.tagMajorMinor = tagMajorMinor;
    }

    public String getDate() {
        return date;
    }

    /**
     * Accepts any text, including null, which returns date to its initial state.
     */
    public void setDate(String date) {
        this.date = date;
    }
}
