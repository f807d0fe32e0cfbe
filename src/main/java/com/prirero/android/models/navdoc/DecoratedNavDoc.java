/*
 * Searchable, filterable NavDoc that also carries a search term, an index key and a decoration
 * name.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.fragments.NavFragment;

public class DecoratedNavDoc extends SearchableAndFilterableNavDoc {

  private static final long serialVersionUID = 3913178558955447769L;

  @JsonProperty( "decoration" )
  private String decoration;

  @JsonProperty( value = "search_term" )
  private String searchTerm;

  @JsonProperty( value = "index_key" )
  private String indexKey;

  public String getSearchTerm() {
    return searchTerm;
  }

  public String getIndexKey() {
    return indexKey;
  }

  /**
   * Converts the decoration string with NavFragment.DecorationType.fromString on each call. The
   * result for an unknown or null name depends on that method.
   */
  public NavFragment.DecorationType getDecorationType() {
    return NavFragment.DecorationType.fromString( decoration );
  }

}
