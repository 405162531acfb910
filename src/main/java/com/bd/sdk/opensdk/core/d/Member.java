package com.bd.sdk.opensdk.core.d;

/** An image of an ad: its url, image type and width. */
public class Member {
    private String name;
    private int role;
    private int rank;

    public void setName(String name) { this.name = name; }

    public void setRole(int role) { this.role = role; }

    public void setRank(int rank) { this.rank = rank; }

    public String getName() { return name; }

    public int getRole() { return role; }

    public int getRank() { return rank; }

    public String getUrl() { return name; }

    public String getImageUrl() { return name; }

    public int getImageType() { return role; }

    public int getWidth() { return rank; }
}
