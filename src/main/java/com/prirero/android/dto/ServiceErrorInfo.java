/*
 * Holds the error code and message that a service reply may carry, mapped from error_code and
 * error.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class ServiceErrorInfo implements Serializable {
	private static final long serialVersionUID = 8864845309405215121L;

    /**
     * Zero is the no-error sentinel: a reply without error_code keeps this default, so a real code
     * of 0 cannot be told apart from no error.
     */
    private static final int noErrorCode = 0;
    protected int errorCode = noErrorCode;
    protected String errorText;

    @JsonIgnore
    public boolean isErrorCodePresent() {
        return errorCode != noErrorCode;
    }

    @JsonProperty(value = "error_code")
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int serviceErrorCode) {
		this.errorCode = serviceErrorCode;
	}
	
	@JsonProperty(value = "error")
	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("errorCode", errorCode)
                .add("errorText", errorText)
                .toString();
    }
}
