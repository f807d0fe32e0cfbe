/*
 * An empty serializable base whose Jackson annotation turns off automatic detection of fields,
 * getters and is-getters, so none of them are picked up implicitly.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Config implements Serializable {
    private static final long serialVersionUID = -5786686388466178668L;
}
