/*
 * Provides the lookup keys for translated user-facing texts, as dotted paths grouped by nested
 * interfaces per screen or feature. Interface fields are implicitly public, static and final, and
 * nested interfaces are implicitly static, so each key is read as TranslationKeys.Group.Name
 * without any instance. The group a key sits in does not always match its path prefix, so the
 * string, not the interface name, decides which translation is found.
 */
package com.prirero.android.prirero.android.metadata;

public interface TranslationKeys {

    /**
     * Generic texts reusable across screens, all under the general prefix.
     */
    interface General {
        String OperationFailed = "general.operation_failed";
        String LaunchFailed = "general.startup_failed";
        /**
         * This shares its simple name with Activation.ServerNotReachable but points at a different
         * key, so references must keep the group qualifier.
         */
        String ServerNotReachable = "general.network_expired";
        String OK = "general.ok";
        String Cancel = "general.cancel";
        String DeletionFailed = "general.deletion_failed";
    }

    /**
     * Keys in this group use the instantiation prefix rather than activation, which LoginConf uses
     * instead.
     */
    interface Activation {
        String ActivationFailed = "instantiation.activation_assistance";
        String ActivationFailedNoRetry = "instantiation.activation_assistance_noretry";
        String ActivationWrongInformation = "instantiation.activation_wrong_information";
        String UpdateYourApp = "instantiation.manifest_incompatibility";
        String InvalidCode = "instantiation.invalid_activation_code";
        String ReOpenActivatedEvent = "instantiation.reopen_activated_event";
        String NoEventsForMailFound = "instantiation.email_not_found";
        String ServerNotReachable = "instantiation.activation_connectivity_problem";
        String AlreadyActivated = "instantiation.already_activated";
        /**
         * Button labels here have their own keys, distinct from General.OK and General.Cancel, so
         * each can be translated separately.
         */
        String ButtonOk = "instantiation.button.ok";
        String ButtonCancel = "instantiation.button.cancel";
        String QrCodeActivationTitle = "instantiation.scan.title";
        String QrCodeActivationText = "instantiation.scan.text";
    }

    /**
     * Camera, Vote, Conversation and NewMeeting each hold error texts under their own prefix.
     * Vote's prefix is votecomment_nav.
     */
    interface Camera {
        String TakePhotoFailed = "camera_nav.take_photo_failed";
    }

    interface Vote {
        String FetchVoteFailed = "votecomment_nav.fetch_vote_failed";
    }

    interface Conversation {
        String StartConversationFailed = "conversation_nav.start_conversation_failed";
        String LoadMessagesFailed = "conversation_nav.load_messages_failed";
        String SendMessageFailed = "conversation_nav.send_message_failed";
    }

    interface NewMeeting {
        String CreationFailed = "newmeeting_nav.create.error";
    }

    /**
     * This lives in its own group but uses the activation prefix.
     */
    interface LoginConf {
        String LoginConfFailed = "activation.login_conf_failed";
    }

    /**
     * Dialog keys come as title, text and button triples that share one path segment, for example
     * account.refresh.title, .text and .button.
     */
    interface Account {
        String AccountNoConnectivity = "account.no_connectivity";
        String DialogRefreshTitle = "account.refresh.title";
        String DialogRefreshText = "account.refresh.text";
        String DialogRefreshButton = "account.refresh.button";
        String DialogAuthFailedTitle = "account.auth_failed.title";
        String DialogAuthFailedText = "account.auth_failed.text";
        String DialogAuthFailedButton = "account.auth_failed.button";
        String DialogAuthRecoverFailedTitle = "account.recover_failed.title";
        String DialogAuthRecoverFailedText = "account.recover_failed.text";
        String DialogAuthRecoverFailedButton = "account.recover_failed.button";
        String DialogAlreadyExistsTitle = "account.already_exists.title";
        String DialogAlreadyExistsText = "account.already_exists.text";
        String DialogAlreadyExistsButton = "account.already_exists.button";
        String AccountResetPasswordTitle = "account.account_reset_password.title";
        String AccountResetPasswordSubtitle = "account.account_reset_password.subtitle";
        String AccountResetPasswordPassword = "account.account_reset_password.password";
        String AccountResetPasswordConfirmPassword = "account.account_reset_password.confirm_password";
        String EmailInvalid = "account.email.invalid";
        String EmailInvitationsFailed = "account.email.invitations_failed";
        String EmailTokenFailed = "account.email.token_failed";
        String EmailUnknown = "account.email.unknown_email";
        String PasswordMustMatch = "account.password_match";
        String PasswordMustBeStronger = "account.password_stronger";
        String TPLInvitationsFailed = "account.tpl.invitations_failed";
        String TPLInvitationsLoginFailedError = "account.tpl.login_failed";
        String TPLInvitationsUnauthorizedError = "account.tpl.unauthorized";
    }

    /**
     * Password strength labels live under general.password_check even though they have their own
     * group here.
     */
    interface PasswordChecker {
        String PasswordCheckerLow = "general.password_check.low";
        String PasswordCheckerMedium = "general.password_check.medium";
        String PasswordCheckerStrong = "general.password_check.strong";
        String PasswordCheckerVeryStrong = "general.password_check.very_strong";
    }

    /**
     * Empty-state keys come in title, subtitle and button sets per case: installed events with
     * none, invitations without an account, without events, and without internet.
     * InvitationNoInvite stands alone.
     */
    interface EventList {
        String EventListTitle = "eventslist.title";
        String InstalledNoEventTitle = "eventslist.installed.noevents.title";
        String InstalledNoEventSubtitle = "eventslist.installed.noevents.subtitle";
        String InstalledNoEventButton = "eventslist.installed.noevents.button";

        String InvitationNoInvite = "eventslist.invitations.no_invite";

        String InvitationNoAccountTitle = "eventslist.invitations.noaccounts.title";
        String InvitationNoAccountSubtitle = "eventslist.invitations.noaccounts.subtitle";
        String InvitationNoAccountButton = "eventslist.invitations.noaccounts.button";

        String InvitationNoEventTitle = "eventslist.invitations.noevents.title";
        String InvitationNoEventSubtitle = "eventslist.invitations.noevents.subtitle";
        String InvitationNoEventButton = "eventslist.invitations.noevents.button";

        String InvitationNoInternetTitle = "eventslist.invitations.nointernet.title";
        String InvitationNoInternetSubtitle = "eventslist.invitations.nointernet.subtitle";
        String InvitationNoInternetButton = "eventslist.invitations.nointernet.button";
    }

    interface Login {
        String LegalRequirementsError = "login.legal_requirements.error";
    }

}
