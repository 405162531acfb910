package com.bd.sdk.opensdk.core.d;

/** App info of a download ad: name, download url, package, rating and review count. */
public class Address {
    private String province;
    private String city;
    private String street;
    private int type = 4;
    private int port = 6870;
    private int level;

    public void setProvince(String province) { this.province = province; }

    public void setCity(String city) { this.city = city; }

    public void setStreet(String street) { this.street = street; }

    public void setType(int type) { this.type = type; }

    public void setPort(int port) { this.port = port; }

    public void setLevel(int level) { this.level = level; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getStreet() { return street; }

    public int getType() { return type; }

    public int getPort() { return port; }

    public int getLevel() { return level; }

    public String getAppName() { return province; }

    public String getDownloadUrl() { return city; }

    public String getPackageName() { return street; }

    public String getRequestId() { return null; }

    public int getRating() { return type; }

    public int getReviewCount() { return port; }
}
