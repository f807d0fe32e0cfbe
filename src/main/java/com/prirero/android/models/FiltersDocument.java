/*
 * Holds the saved filter state for one navigation document: the selected choices, kept as an
 * Integer key mapped to a set of Integer choices, and the list of available filters. Getter and
 * setter auto-detection is off, so JSON maps only through the annotated fields. generateFilterId
 * derives the document id from the NavDoc id. The selection helpers accept a null selection map.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.patched.ArrayMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

@JsonAutoDetect(
		getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FiltersDocument implements Serializable{

	private static final long serialVersionUID = 792612240415061179L;

	@JsonProperty("id")
    String id;


	/**
	 * This map stays null when the JSON has no "selected_choices", so readers must check for null.
	 */
	@JsonProperty("selected_choices")
	ArrayMap<Integer,HashSet<Integer>> selectedFilterChoices;

	@JsonProperty("available_filters")
	ArrayList<Filter> availableFilters;


    public String getId() {
        return id;
    }
    public void setId(String filterId) {
        this.id = filterId;
    }
    /**
     * Example: a NavDoc whose id is "home" gives the filter id "home-filter".
     */
    public static String generateFilterId(NavDoc navDoc){
        return navDoc.getId()+"-filter";
    }
	public ArrayMap<Integer, HashSet<Integer>> getSelectedFilterChoices() {
		return selectedFilterChoices; // this can be null, be sure to check
	}

	/**
	 * The loop stops at the first non-empty set. A null map, or a map holding only null or empty
	 * sets, counts as having no selection.
	 */
	public boolean hashSelectedFilters(){
		boolean has = false;

		if(selectedFilterChoices!=null){
			for(HashSet<Integer> choicesSequences : selectedFilterChoices.values()){
				if(choicesSequences!=null && !choicesSequences.isEmpty()){
					has = true;
					break;
				}
			}
		}

		return has;
	}

	/**
	 * The map is emptied in place rather than replaced, so anyone holding the same reference sees
	 * the cleared state. A null map stays null.
	 */
	public void clearSelectedFilters(){
		if(selectedFilterChoices!=null){
			selectedFilterChoices.clear();
		}
	}

	public void setSelectedFilterChoices(ArrayMap<Integer, HashSet<Integer>> selectedFilterChoices) {
		this.selectedFilterChoices = selectedFilterChoices;
	}

	public ArrayList<Filter> getAvailableFilters() {
		return this.availableFilters;
	}

	public void setAvailableFilters(ArrayList<Filter> availableFilters) {
		this.availableFilters = availableFilters;
	}


    /**
     * The id is not included in this output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("selectedFilterChoices", selectedFilterChoices)
                .add("availableFilters", availableFilters)
                .toString();
    }
}
