/*
 * Carries a single link, a list of links and a text value read from JSON.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Id.NONE turns off polymorphic type ids for this class, so Jackson neither writes nor expects one
 * here.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class TweetNavDoc extends NavDoc {

    private static final long serialVersionUID = 4963945415960046014L;

    @JsonProperty("link")
    private String link;

    @JsonProperty("links")
    private List<String> links;

    @JsonProperty("text")
    private String text;

    public TweetNavDoc() {
    }

    public String getLink() {
        return link;
    }

    public List<String> getLinks() {
        return links;
    }

    public String getText() {
        return text;
    }

}
