/*
 * Mutable result of a web call, holding status fields, login details, a visit token and optional
 * nested tag and device models, each with a getter and setter.
 */
package com.lanratro.model;

/**
 * Response holder filled for a web call. statusCode and the other ints are 0, and every other
 * field, including tagInfo and lanratroDeviceModel, is null until set.
 */
public class WebResponseModel {

    //BD Service Response
    int statusCode = 0;
    /**
     * Fields have package access, so other classes in com.lanratro.model can set them directly
     * without the setters.
     */
    String status;
    String errorMessage;

    //Login Response
    String loginToken;
    String bdName;
    String bdEmail;
    int doorOpenCountMaxValue;
    int webRequestType;
    /**
     * Nested models are held by reference; setTagInfo and setLanratroDeviceModel store the
     * caller's object, not a copy.
     */
    TagInfoModel tagInfo;

    //Visit
    String visitToken;

    LanratroDeviceModel lanratroDeviceModel;

    public int getWebRequestType() {
        return webRequestType;
    }

    public void setWebRequestType(int webRequestType) {
        this.webRequestType = webRequestType;
    }

    public String getVisitToken() {
        return visitToken;
    }

    public void setVisitToken(String visitToken) {
        this.visitToken = visitToken;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Any int is accepted; nothing in this class maps codes to a status text.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getBdName() {
        return bdName;
    }

    public void setBdName(String bdName) {
        this.bdName = bdName;
    }

    public String getBdEmail() {
        return bdEmail;
    }

    public void setBdEmail(String bdEmail) {
        this.bdEmail = bdEmail;
    }

    public TagInfoModel getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(TagInfoModel tagInfo) {
        this.tagInfo = tagInfo;
    }

    public int getDoorOpenCountMaxValue() {
        return doorOpenCountMaxValue;
    }

    public void setDoorOpenCountMaxValue(int doorOpenCountMaxValue) {
        this.doorOpenCountMaxValue = doorOpenCountMaxValue;
    }


    public LanratroDeviceModel getLanratroDeviceModel() {
        return lanratroDeviceModel;
    }

    public void setLanratroDeviceModel(LanratroDeviceModel lanratroDeviceModel) {
        this.lanratroDeviceModel = lanratroDeviceModel;
    }

    /**
     * Prints only statusCode, status, errorMessage and webRequestType; the login token, name,
     * email, visit token and nested models are left out. A null status or message shows as 'null'
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "WebResponseModel{" +
                "statusCode=" + statusCode +
                ", status='" + status + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", webRequestType=" + webRequestType +
                '}';
    }
}
