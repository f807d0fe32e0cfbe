/*
 * Holds one filter's settings, filled from JSON through package-private setters for the keys
 * "title", "values", "key" and "mode". Field auto-detection is off, so Jackson does not read the
 * fields directly. The "mode" string is decoded once, when it is set, into the reset and collapsed
 * flags. When filtering, getRenderedFilterChoiceValuesForRow renders the comparison template
 * against one row and turns the output into a list of choice values.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class FilterSettings implements Serializable{

    private static final long serialVersionUID = 1084344038526930886L;

    private static String resetModeValue = "reset";
    private static String listFilterModeValue = "list";
    private static String collapsedFilterModeValue = "sublist";
    
    String titleTemplate;
    List<String> predefinedValues;

    private boolean collapsed;

    String templateForComparison;

    boolean reset;

    public FilterSettings() {
        super();
    }

    public String getTitleTemplate() {
        return titleTemplate;
    }

    @JsonProperty("title")
    void setTitleTemplate(String title) {
        this.titleTemplate = title;
    }

    /**
     * When "values" was absent this returns the shared empty list rather than null, so callers can
     * iterate without a check, but they cannot add to it.
     */
    public List<String> getPredefinedValues() {
        return predefinedValues != null ? predefinedValues : Collections.<String>emptyList();
    }

    @JsonProperty("values")
    void setPredefinedValues(List<String> predefinedValues) {
        this.predefinedValues = predefinedValues;
    }

    /**
     * Call this method to get normalized rendered value for the filter, this value will be then used as filter
     */
    @JsonIgnore
    public ArrayList<String> getRenderedFilterChoiceValuesForRow(RenderValues rowData){
        // Example: a rendered value "a||b|" splits into ["a", "", "b"], because split drops
        // trailing empty strings, and the empty-string removal below then leaves ["a", "b"]. A
        // rendered value of "" yields an empty list.
        String renderedRowValue = MustacheHelper.execute(getTemplateForComparison(),rowData);

        ArrayList<String> filterChoices;

        // Values without a separator skip the regex split and become a one-element list.
        if(renderedRowValue.contains("|")){
            String[] choices = renderedRowValue.split("\\|"); // split takes regex as argument
            filterChoices = new ArrayList<String>(Arrays.asList(choices));
        }else{
            filterChoices = new ArrayList<String>(1);
            filterChoices.add(renderedRowValue);
        }

        // removeAll with a singleton list drops every empty string, not just the first one, so no
        // row ever offers a blank choice.
        filterChoices.removeAll(Collections.singletonList(""));

        return filterChoices;
    }

    public String getTemplateForComparison() {
        return templateForComparison;
    }

    @JsonProperty("key")
    void setTemplateForComparison(String templateForComparison) {
        this.templateForComparison = templateForComparison;
    }

    @JsonIgnore
    public boolean isReset() {
        return reset;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @JsonProperty("mode")
    void setResetModePersistent(String mode) {
        // The constants are the receivers of equals, so a null mode does not throw. Any mode other
        // than "reset" or "sublist", including "list" and null, leaves both flags false.
        reset = resetModeValue.equals(mode);
        collapsed = collapsedFilterModeValue.equals(mode);
    }

}
