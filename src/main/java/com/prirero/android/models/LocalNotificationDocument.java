/*
 * A local notification document built on PrireRoDocument, holding the owner, repl and type
 * markers, notify date, status, title, subtitle, timestamp and URLs. JSON maps only through the
 * @JsonProperty fields, because every getter and setter here carries @JsonIgnore. A new instance
 * starts with fp_repl "safe" and fp_type "local_notification", unless JSON or a setter replaces
 * them.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.List;

public class LocalNotificationDocument extends PrireRoDocument {

    private static final long serialVersionUID = 2874890083994729243L;
    private static final String TAG = LocalNotificationDocument.class.getSimpleName();


    @JsonProperty("fp_owner")
    String owner;
    /**
     * These defaults are written out for new documents that never set the fields, and incoming
     * JSON overwrites them.
     */
    @JsonProperty("fp_repl")
    String fpRepl = "safe";
    @JsonProperty("fp_type")
    String fpType = "local_notification";
    /**
     * notifyDate and timestamp are plain ints, so they read as 0 when the JSON lacks them.
     */
    @JsonProperty("notify_date")
    int notifyDate;
    @JsonProperty("status")
    String status;
    @JsonProperty("subtitle")
    String subtitle;
    @JsonProperty("timestamp")
    int timestamp;
    @JsonProperty("title")
    String title;
    @JsonProperty("urls")
    List<String> urls;

    @JsonIgnore
    public String getFpOwner() {
        return owner;
    }
    
    @JsonIgnore
    public String getFpRepl() {
        return fpRepl;
    }

    @JsonIgnore
    public String getFpType() {
        return fpType;
    }

    @JsonIgnore
    public int getNotifyDate() {
        return notifyDate;
    }

    @JsonIgnore
    public String getStatus() {
        return status;
    }

    @JsonIgnore
    public String getSubtitle() {
        return subtitle;
    }

    @JsonIgnore
    public int getTimestamp() {
        return timestamp;
    }
    
    @JsonIgnore
    public String getTitle() {
        return title;
    }
    
    @JsonIgnore
    public List<String> getUrls() {
        return urls;
    }

    /**
     * The setter is named setOwner, while its getter is getFpOwner. Both access the field mapped
     * to "fp_owner".
     */
    @JsonIgnore
    public void setOwner(String owner){
        this.owner = owner;
    }
    
    @JsonIgnore
    public void setFpRepl(String fpRepl){
        this.fpRepl = fpRepl;
    }
    
    @JsonIgnore
    public void setFpType(String fpType){
        this.fpType = fpType;
    }
    
    @JsonIgnore
    public void setNotifyDate(int notifyDate){
        this.notifyDate = notifyDate;
    }
    
    @JsonIgnore
    public void setStatus(String status){
        this.status = status;
    }
    
    @JsonIgnore
    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }
    
    @JsonIgnore
    public void setTimestamp(int timestamp){
        this.timestamp = timestamp;
    }
    
    @JsonIgnore
    public void setTitle(String title){
        this.title = title;
    }
    
    @JsonIgnore
    public void setUrls(List<String> urls){
        this.urls = urls;
    }

}
