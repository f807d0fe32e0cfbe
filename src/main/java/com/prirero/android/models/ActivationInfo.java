/*
 * Describes an activation flow as read from JSON: a list of pages, two footer actions,
 * translations, and public and universal app flags. The Type enum maps each page's type string to
 * a fragment class, and ActivationType.createFragment asks that enum to build the fragment with
 * the page, its index and any extra bundle as arguments. Field and Footer resolve their own type
 * strings the same way, and every lookup falls back to an Unknown constant instead of failing. The
 * nested classes are Serializable so that a page can travel inside a Bundle.
 */
package com.prirero.android.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.fragments.ActivationPageFragment;
import com.prirero.android.fragments.ActivationPageFragmentAccountLogin;
import com.prirero.android.fragments.ActivationPageFragmentPublicLogin;
import com.prirero.android.fragments.ActivationPageFragmentSso;
import com.prirero.android.fragments.ActivationPageFragmentStandard;
import com.prirero.android.fragments.ActivationPageFragmentStandardPlus;
import com.prirero.android.fragments.ActivationPageFragmentText;
import com.prirero.android.fragments.ActivationPageFragmentThirdPartyLogin;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Bundle field is transient: Bundle is not Serializable, and it is not read from JSON.
 */
public class ActivationInfo implements java.io.Serializable {
    /**
     * Footer actions; each one resolves its type string to Email, Url or Unknown.
     */
    @JsonProperty("left_footer_action")
    public Footer leftFooter;

    @JsonProperty("right_footer_action")
    public Footer rightFooter;

    @JsonProperty("pages")
    public List<ActivationType> pages;

    @JsonProperty("i18n")
    public Map<String, Object> i18n;

    @JsonProperty("public_app_init_url")
    public String publicAppUrl;

    /**
     * Missing booleans deserialize as false.
     */
    @JsonProperty("public_app")
    public boolean publicApp;

    @JsonProperty("universal_app_mode")
    public boolean universalAppMode;

    private transient Bundle extraActivationBundle;

    public void setExtraActivationBundle(Bundle extraActivationBundle) {
        this.extraActivationBundle = extraActivationBundle;
    }

    public Bundle getExtraActivationBundle() {
        return extraActivationBundle;
    }

    /**
     * One activation page; it is stored whole in the fragment's arguments under "type", which is
     * why it and the Field and Value classes it holds are Serializable.
     */
    public static class ActivationType implements java.io.Serializable {
        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        @JsonProperty("endpoint")
        public String endpoint;

        @JsonProperty("form_title")
        public String formTitle;

        @JsonProperty("pax_field")
        public String paxField;

        @JsonProperty("pax_field_label")
        public String paxFieldLabel;

        /**
         * Form fields keyed by name; a HashMap has no defined iteration order, and Field.compareTo
         * orders the fields by their order value.
         */
        @JsonProperty("form")
        public HashMap<String, Field> form;

        @JsonProperty("text")
        public String text;

        @JsonProperty("legacy_mode")
        public boolean legacyMode;

        @JsonProperty("signup_confirmation_label")
        public String signupConfirmationLabel;

        @JsonProperty("email_label")
        public String emailLabel;
        @JsonProperty("password_label")
        public String passwordLabel;
        @JsonProperty("confirm_password_label")
        public String confirmPasswordLabel;
        @JsonProperty("email_description")
        public String emailDescription;
        @JsonProperty("sign_up")
        public String signUp;
        @JsonProperty("sign_in")
        public String signIn;
        @JsonProperty("signup_description")
        public String signUpDescription;
        @JsonProperty("signin_description")
        public String signInDescription;
        @JsonProperty("forgotten_password_label")
        public String forgottenPasswordLabel;
        @JsonProperty("forgotten_password_description")
        public String forgottenPasswordDescription;
        @JsonProperty("send_activation_confirmation_description")
        public String resendActivationConfirmationDescription;
        @JsonProperty("send_activation_email_button_description")
        public String resendActivationDescription;
        @JsonProperty("send_activation_email_button_title")
        public String resendActivationLabel;

        /**
         * An unrecognised or missing type string yields Type.Unknown, which builds the standard
         * fragment.
         */
        public Type getType() {
            return Type.fromString(type);
        }

        public ActivationPageFragment createFragment(int index, Bundle extraActivationBundle) {
            return getType().createFragment(this, index, extraActivationBundle);
        }
    }

    public static class Field implements java.io.Serializable, Comparable<Field> {
        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        @JsonProperty("placeholder")
        public String placeholder;

        @JsonProperty("optional")
        public boolean optional;

        @JsonProperty("values")
        public List<Value> values;

        @JsonProperty("order")
        public int order;

        public FieldType getType() {
            return FieldType.fromString(type);
        }

        /**
         * Sorts in ascending order: a field with order 2 comes before one with order 5, and equal
         * orders compare as 0.
         */
        @Override
        public int compareTo(Field another) {
            return Integer.compare(order, another.order);
        }

        public enum FieldType implements java.io.Serializable {
            Textfield("textfield"),
            Number("number"),
            Password("password"),
            Email("email"),
            Select("select"),
            Unknown("unknown");

            public String id;

            FieldType(String id) {
                this.id = id;
            }

            /**
             * Linear scan over all constants; ft.id.equals(null) is false, so a null type also
             * gives Unknown.
             */
            public static FieldType fromString(String type) {
                for (FieldType ft : FieldType.values()) {
                    if (ft.id.equals(type)) {
                        return ft;
                    }
                }
                return Unknown;
            }
        }
    }

    public static class Value implements java.io.Serializable {
        @JsonProperty("text")
        public String text;

        @JsonProperty("identifier")
        public String identifier;
    }

    public static class Footer implements java.io.Serializable {
        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        @JsonProperty("email")
        public String email;

        @JsonProperty("subject")
        public String subject;

        @JsonProperty("body")
        public String body;

        @JsonProperty("url")
        public String url;

        @JsonProperty("error")
        public String error;

        public FooterType getType() {
            return FooterType.fromString(type);
        }

        public enum FooterType implements java.io.Serializable {
            Email("email"),
            Url("url"),
            Unknown("unknown");

            public String id;

            FooterType(String id) {
                this.id = id;
            }

            /**
             * Only "email" and "url" match; anything else, null included, becomes Unknown.
             */
            public static FooterType fromString(String type) {
                for (FooterType ft : FooterType.values()) {
                    if (ft.id.equals(type)) {
                        return ft;
                    }
                }
                return Unknown;
            }
        }
    }

    /**
     * Maps page type strings to the fragment class that displays pages of that type.
     */
    public enum Type implements java.io.Serializable {
        Text("text", ActivationPageFragmentText.class),
        Standard("standard", ActivationPageFragmentStandard.class),
        ThirdPartyLogin("third_party_login", ActivationPageFragmentThirdPartyLogin.class),
        PublicLogin("public_login", ActivationPageFragmentPublicLogin.class),
        Sso("sso", ActivationPageFragmentSso.class),
        AccountLogin("account_login", ActivationPageFragmentAccountLogin.class),
        StandardPlus("standard_plus", ActivationPageFragmentStandardPlus.class),
        /**
         * PublicApp and Unknown reuse the standard fragment class, so they get the same fragment
         * as Standard.
         */
        PublicApp("public_app", ActivationPageFragmentStandard.class),
        Unknown("unknown", ActivationPageFragmentStandard.class);

        private static final String TAG = Type.class.getSimpleName();

        public String id;
        public Class<? extends ActivationPageFragment> activationPageFragmentClass;

        Type(String id, Class<? extends ActivationPageFragment> baseActivationPageFragmentClass) {
            this.id = id;
            activationPageFragmentClass = baseActivationPageFragmentClass;
        }

        public static Type fromString(String type) {
            for (Type t : Type.values()) {
                if (t.id.equals(type)) {
                    return t;
                }
            }
            return Unknown;
        }

        /**
         * Builds the fragment by reflection through its class's no-argument constructor and puts
         * the page, its index and the extra bundle in the arguments under "type", "index" and
         * "extra_activation_bundle". If instantiation fails, the error is logged and null is
         * returned rather than an exception.
         */
        public ActivationPageFragment createFragment(ActivationType activationType, int index, Bundle extraActivationBundle) {
            try {
                Bundle args = new Bundle();
                args.putSerializable("type", activationType);
                args.putInt("index", index);
                args.putBundle("extra_activation_bundle", extraActivationBundle);

                ActivationPageFragment fragment = activationPageFragmentClass.newInstance();
                fragment.setArguments(args);
                return fragment;
            } catch (java.lang.InstantiationException e) {
                PrireRoLog.e(TAG, "Unable to create activation page fragment", e);
                return null;
            } catch (IllegalAccessException e) {
                PrireRoLog.e(TAG, "Unable to create activation page fragment", e);
                return null;
            }
        }
    }
}
