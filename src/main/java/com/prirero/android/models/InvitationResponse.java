/*
 * Response body carrying the account, invitations, categories, landing event and sso token. Each
 * Category sorts by its order field, is equal to another by id, and resolves its name from either
 * a plain string or a map handed to TrHelper.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;

import java.util.List;
import java.util.Map;

public class InvitationResponse {
    @JsonProperty("account")
    public String account;
    @JsonProperty("invitations")
    public List<Invitation> invitations;
    @JsonProperty("categories")
    public List<Category> categories;
    @JsonProperty("landing_event")
    public String landingEvent;
    @JsonProperty("sso_token")
    public String ssoToken;

    public static class Category implements Comparable<Category> {
        @JsonProperty("id")
        public String id;
        @JsonProperty("name")
        public Object name; // String or Map<String, String>
        @JsonProperty("order")
        public int order;

        /**
         * A String name is returned through CouchTyper. A Map name goes to TrHelper for a
         * locale-based pick. Any other type, including null, yields "".
         */
        public String getName() {
            String res = "";
            if (name instanceof String) {
                res = CouchTyper.toString(name);
            } else if (name instanceof Map) {
                res = TrHelper.getInstance().getStringByCurrentOrEventLocale(CouchTyper.toMap(name));
            }
            return res;
        }

        /**
         * A Category with a null id is never equal to anything, not even itself.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Category)) return false;
            return id != null && id.equals(((Category) o).id);
        }

        /**
         * Sorting is ascending by order: order 2 against order 5 gives a negative result, so 2
         * comes first. Integer.compare avoids the overflow that subtracting the two values could
         * cause.
         */
        @Override
        public int compareTo(Category another) {
            return Integer.compare(order, another.order);
        }
    }
}
