package com.syberex.tools;

import android.os.Handler;

import java.util.HashMap;

/**
 * 保存若干字符串字段、两个映射、Handler 和一个状态码.
 */
public class AdSettings {
    private String clickUrl;
    private String textField2;
    private String textField3;
    private String packageName;
    private String textField5;
    private String textField6;
    private String textField7;
    private String pageType;
    private String adName;
    private String textField10;
    private HashMap mapOne;
    private HashMap mapTwo;
    private AppListener listener;
    private Handler handler;
    private int errorCode;

    {
        clickUrl = "";
        textField2 = "";
        textField3 = "";
        packageName = "";
        textField5 = "";
        textField6 = "";
        textField7 = "";
        pageType = "";
        adName = "";
        textField10 = "";
    }

    {
        listener = null;
        handler = null;

        errorCode = -1;
    }

    protected String getClickUrl() {
        return clickUrl;
    }

    protected void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    protected String getTextField2() {
        return textField2;
    }

    protected void setTextField2(String textField2) {
        this.textField2 = textField2;
    }

    protected String getTextField3() {
        return textField3;
    }

    protected void setTextField3(String textField3) {
        this.textField3 = textField3;
    }

    protected String getPackageName() {
        return packageName;
    }

    protected void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    protected String getTextField5() {
        return textField5;
    }

    protected void setTextField5(String textField5) {
        this.textField5 = textField5;
    }

    protected String getTextField6() {
        return textField6;
    }

    protected void setTextField6(String textField6) {
        this.textField6 = textField6;
    }

    protected String getTextField7() {
        return textField7;
    }

    protected void setTextField7(String textField7) {
        this.textField7 = textField7;
    }

    protected String getPageType() {
        return pageType;
    }

    protected void setPageType(String pageType) {
        this.pageType = pageType;
    }

    protected String getAdName() {
        return adName;
    }

    protected void setAdName(String adName) {
        this.adName = adName;
    }

    protected void setTextField10(String textField10) {
        this.textField10 = textField10;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected HashMap getMapOne() {
        return mapOne;
    }

    protected void setMapOne(HashMap mapOne) {
        this.mapOne = mapOne;
    }

    protected HashMap getMapTwo() {
        return mapTwo;
    }

    protected void setMapTwo(HashMap mapTwo) {
        this.mapTwo = mapTwo;
    }

    protected int getErrorCode() {
        return errorCode;
    }

    protected void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
