/*
 * Holds one account record: a numeric id, a third-party id, an own id, a cipher string and a
 * server. The getters and setters pass values through unchanged, and toString prints every field,
 * including the cipher, in one bracketed line.
 */
package com.velverel.initerzhan.bean;

public class UserAccout {
    /**
     * The fields have package access, so code in the same package can read or write them without
     * the accessors.
     */
    int id;
    String thirdId;
    String velverelId;
    String cipher;
    String server;
    /**
     * Null fields print as the word "null", so an empty record prints each field as "null" and id
     * as 0.
     */
    @Override
    public String toString() {
        return "UserAccout [id=" + id + ", thirdId=" + thirdId + ", velverelId="
                + velverelId + ", cipher=" + cipher + ", server=" + server + "]";
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getThirdId() {
        return thirdId;
    }
    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }
    public String getVelverelId() {
        return velverelId;
    }
    public void setVelverelId(String velverelId) {
        this.velverelId = velverelId;
    }
    public String getCipher() {
        return cipher;
    }
    public void setCipher(String cipher) {
        this.cipher = cipher;
    }
    public String getServer() {
        return server;
    }
    public void setServer(String server) {
        this.server = server;
    }
    
}
