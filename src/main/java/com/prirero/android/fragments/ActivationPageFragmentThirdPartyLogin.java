package com.prirero.android.fragments;

/**
 * Login pager page whose button opens the third-party login form (ActivationFormTplFragment). The
 * public-login page already builds the form for this page type.
 */
public class ActivationPageFragmentThirdPartyLogin extends ActivationPageFragmentPublicLogin {
}
