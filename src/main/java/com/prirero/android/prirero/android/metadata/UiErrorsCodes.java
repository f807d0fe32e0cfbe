/*
 * Defines integer error codes for the UI, with one nested interface per subsystem and a separate
 * Interpreter group whose Node values are matched against the error_code a node returns during
 * activation. Every field is implicitly public static final, so each one is a compile-time
 * constant that can be a switch case label. This includes the values written as an anchor plus or
 * minus an offset. Callers import a group and either throw its values or compare against them; the
 * file holds no state and needs no call order.
 */
package com.prirero.android.prirero.android.metadata;

/**
 * The first value of every group is a multiple of 0x14 (20), e.g. AccountError 0x6A4 = 1700 and Ds
 * 0x44C = 1100. Groups run downward through the file, apart from Interpreter at the top.
 */
public interface UiErrorsCodes{

    /**
     * Interpreter values sit above all other groups (0x7D0–0x7D3 and 0x834–0x839). Its Node and Ds
     * share their simple names with the top-level groups, so code that imports UiErrorsCodes.Node
     * must write Interpreter.Node in full.
     */
    interface Interpreter {

        interface Node {
            /**
             * These are codes received from a node, not UI codes. ActivateByCodeTask.validate maps
             * each one to a top-level Node value, e.g. 0x835 becomes ActivationInvalidActCode
             * 0x47E.
             */
            int InvalidIdentifier = 0x834;
            int InvalidActCode = 0x835;
            int InconsistentAccountState = 0x836;
            int ManifestIncompatibility = 0x837;
            int UserCanceled = 0x838;
            int InvalidPaxData = 0x839;
        }

        interface Ds {
            int EventCollision = 0x7D0;
            int NoEvent = 0x7D1;
            int EmailNotFound = 0x7D2;
            int EventInactive = 0x7D3;
        }

    }

    /* Activation conf error API*/

    interface ActivationConfError {
        int LoginConfFailedError = 0x6B8;
        int LoginConfFallBackFailedError = 0x6B9;
    }

    /* Account error API*/

    interface AccountError {
        /**
         * Eight consecutive values, 0x6A4 through 0x6AB.
         */
        int EmailExpiredError = 0x6A4;
        int EmailInvitationsFailedError = 0x6A5;
        int EmailTokenRequestFailedError = 0x6A6;
        int TPLInvitationsFailedError = 0x6A7;
        int TPLInvitationsUnauthorizedError = 0x6A8;
        int TPLInvitationsLoginFailedError = 0x6A9;
        int AccountUnknownError = 0x6AA;
        int EmailUnknownError = 0x6AB;
    }


    /* Unknown error API */
    interface UnknownError {
        int UnknownError = 0x640;
        int ActivationError = 0x641;
        int InitialReplicationError = 0x642;
    }

    //SpotMan API
    interface SpotMan{
        int MalformedRowData = 0x62C;
    }

    //Data source API
    interface DataSource{
        /**
         * Raw and Typed codes come in pairs one apart, with the Raw code even: 0x604/0x605,
         * 0x606/0x607, 0x608/0x609.
         */
        int RawSourceLoadingError = 0x604;
        int TypedSourceLoadingError = 0x605;

        int RawSourceProcessingError = 0x606;
        int TypedSourceProcessingError = 0x607;

        int RawSourceErrorHandlingError = 0x608;
        int TypedSourceErrorHandlingError = 0x609;

    }

    /* Events list API*/

    interface EventsList{
        int ReActivateEventError = 0x5C8;
        int ReActivateEventAccessDbError = 0x5C9;
    }

    /* Comment API*/

    interface Comment{
        int SaveFailed = 0x5B4;
    }


    /* Network API*/

    interface Network{
        /**
         * Network values are sparse. Their span, 0x578–0x5F1, encloses Comment 0x5B4 and
         * EventsList 0x5C8–0x5C9, so check a new Network code against those groups too.
         * HTTPTimeOut is also thrown for access-check timeouts during activation.
         */
        int BadRequest = 0x578;
        int FileNotFound = 0x57C;

        int InternalServerError = 0x5DC;
        int ServerDown = 0x5DE;
        int HTTPTimeOut = 0x5E0;

        int RequestExpired = 0x5F0;
        int RequestErrorDomain = 0x5F1;
    }

    /* Storage API*/

    interface Storage{
       /**
        * This has the same simple name as Db.OperationFailed (0x4B7) but a different value, so
        * qualify it with its group.
        */
       int OperationFailed = 0x564;
       int CachingFailed = 0x565;
    }

    /* Theme API*/

    interface Theme{
        int DeserializationFailed = 0x53C;
        int LoadingFailed = 0x53D;
    }

    /* Vote API*/

    interface Vote{
        int FetchVoteDocFailed = 0x528;
    }

    /* Note API*/

    interface Note{
        int DeletingFailed = 0x514;
    }

    /* Conversation API*/

    interface Conversation{
        int FetchNewMessageFailed = 0x500;
        int CreateConversationFailed = 0x501;
        int CreateNewMessageFailed = 0x502;
        int NoConversationId = 0x503;
    }

    /* Meeting API*/

    interface Meeting{
        int CreationFailed = 0x4EC;


    }

    /* Camera API*/

    interface Camera{
        int CapturingImageFailed = 0x4D8;
        int LoadingLibraryFailed = 0x4D9;
    }

    /* MeDoc API*/

    interface MeDoc{
        /**
         * Seven consecutive values, 0x4C4 through 0x4CA.
         */
        int DeserializationFailed = 0x4C4;

        int RequestFailed = 0x4C5;
        int UpdaterFetchDeserializationFailed = 0x4C6;
        int UpdaterFetchRequestFailed = 0x4C7;
        int UpdaterSaveErrorSerializing = 0x4C8;
        int UpdaterSaveDeserializationFailed = 0x4C9;
        int UpdaterSaveRequestFailed = 0x4CA;
    }

    //Database errors API
    interface Db {
        int DeleteEventDbRequestFailed = 0x4B0;

        int StartCouchDBFailed = 0x4B1;
        int InitializeCouchDbFailed = 0x4B2;

        int CreatePrireRoDbFailed = 0x4B3;
        int CreateEventDbFailed = 0x4B4;

        int OperationFailed = 0x4B7;
    }

    //Kickback errors API
    interface Kickback {
        int ResponseDeserializationFailed = 0x49C;
        int LocalFetchingFailed = 0x49D;

        int SaveFailed = 0x49E;
        int SerializationFailed = 0x49F;

        /**
         * The loading-request sub-codes derive from 0x4A6: NodeDown 0x4A7, InternalServerError
         * 0x4A8, TimeOut 0x4A9, RequestExpired 0x4AA, ErrorDomain 0x4AB. Changing the anchor moves
         * all five.
         */
        int LoadingRequestUnknownAppFailure = 0x4A0;
        int LoadingRequestUnknownServerFailure = 0x4A6;
        int LoadingRequestNodeDown = LoadingRequestUnknownServerFailure + 0x01;
        int LoadingRequestInternalServerError = LoadingRequestUnknownServerFailure + 0x02;
        int LoadingRequestTimeOut = LoadingRequestUnknownServerFailure + 0x03;
        int LoadingRequestRequestExpired = LoadingRequestUnknownServerFailure + 0x04;
        int LoadingRequestErrorDomain = LoadingRequestUnknownServerFailure + 0x05;

    }

    //Node errors API
    interface Node{

        int ActivationFailedWithUnknownAppFailure = 0x474;
        int ActivationDeserializationFailed = 0x483;

        /**
         * The offsets from 0x47E give ResponseManifestError 0x47F, InvalidIdentifier 0x480 and
         * InconsistentAccountState 0x481.
         */
        int ActivationInvalidActCode = 0x47E;
        int ActivationResponseManifestError = ActivationInvalidActCode + 0x01;
        int ActivationFailedWithInvalidIdentifier = ActivationInvalidActCode + 0x02;
        int ActivationFailedWithInconsistentAccountState = ActivationInvalidActCode + 0x03;

        /**
         * The offsets from 0x482 give TimeOut 0x484, ServerDown 0x485, InternalServerError 0x486
         * and RequestExpired 0x487. The +1 slot, 0x483, is taken by
         * ActivationDeserializationFailed, declared above.
         */
        int ActivationFailedWithUnknownServerFailure = 0x482;
        int ActivationTimeOut = ActivationFailedWithUnknownServerFailure + 0x02;
        int ActivationServerDown = ActivationFailedWithUnknownServerFailure + 0x03;
        int ActivationInternalServerError = ActivationFailedWithUnknownServerFailure + 0x04;
        int ActivationRequestExpired = ActivationFailedWithUnknownServerFailure + 0x05;

        int ActivationAccessCheckDeserializationFailed = 0x488;
        int ActivationErrorDomain = 0x492;

        //access check errors
        int ActivationAccessCheckError = 0x496;
        /**
         * These cluster round 0x496 and are not in value order: UserCanceled 0x493, InvalidSSL
         * 0x494, AccessRestricted 0x495, WrongInformation 0x497. ActivationErrorDomain 0x492 sits
         * directly below them.
         */
        int ActivationAccessRestricted = ActivationAccessCheckError - 0x01;
        int ActivationUserCanceledError = ActivationAccessCheckError - 0x03;
        int ActivationInvalidSSLError = ActivationAccessCheckError - 0x02;
        int ActivationWrongInformationError = ActivationAccessCheckError + 0x01;
    }

    //DS errors API
    interface Ds{

        int ActCodeTooShort = 0x44C;
        int RequestActivationSerializationFailed = 0x44E;
        int ResponseActivationDeserializationFailed = 0x44F;
        int ResponseActivationInvalidData = 0x450;

        //ShortCodeLookUp errors
        int ShortCodeLookupUnknownAppFailure = 0x451;

        /**
         * The offsets from 0x456 are not in declaration order, yet +1 through +9 are each used
         * once. Together they fill 0x457–0x45F, e.g. EventCollision +4 = 0x45A and NoEvent +8 =
         * 0x45E.
         */
        int ShortCodeLookupUnknownServerFailure = 0x456;
        int ShortCodeLookupTimeOut = ShortCodeLookupUnknownServerFailure + 0x01;
        int ShortCodeLookupServerDown = ShortCodeLookupUnknownServerFailure + 0x02;
        int ShortCodeLookupInternalServerError = ShortCodeLookupUnknownServerFailure + 0x03;
        int ShortCodeLookupRequestExpired = ShortCodeLookupUnknownServerFailure + 0x06;
        int ShortCodeLookupWrongActivationCode = ShortCodeLookupUnknownServerFailure + 0x05;
        int ShortCodeLookupEventCollision = ShortCodeLookupUnknownServerFailure +  0x04;
        int ShortCodeLookupNoEvent = ShortCodeLookupUnknownServerFailure + 0x08;
        int ShortCodeLookupEventInactive = ShortCodeLookupUnknownServerFailure + 0x09;
        int ShortCodeLookupErrorDomain = ShortCodeLookupUnknownServerFailure + 0x07;

        //RequestActCodesByEmail errors
        int RequestActCodesByEmailUnknownServerError = 0x46C;
        /**
         * These codes straddle 0x46C. TimeOut is 0x46A and InternalServerError 0x46B; ServerDown
         * is 0x46D, and NotFound, IncorrectEmail, RequestExpired and ErrorDomain follow at
         * 0x46E–0x471.
         */
        int RequestActCodesByEmailServerDown = RequestActCodesByEmailUnknownServerError + 0x01;
        int RequestActCodesByEmailInternalServerError = RequestActCodesByEmailUnknownServerError - 0x01;
        int RequestActCodesByEmailTimeOut = RequestActCodesByEmailUnknownServerError - 0x02;

        /**
         * This stands apart from its anchor, at 0x460, directly after the short-code block that
         * ends at 0x45F.
         */
        int RequestActCodesByEmailUnknownAppError = 0x460;
        int RequestActCodesByEmailNotFound = RequestActCodesByEmailUnknownServerError + 0x02;
        int RequestActCodesByEmailIncorrectEmail = RequestActCodesByEmailUnknownServerError + 0x03;
        int RequestActCodesByEmailRequestExpired = RequestActCodesByEmailUnknownServerError + 0x04;
        int RequestActCodesByEmailErrorDomain = RequestActCodesByEmailUnknownServerError + 0x05;
    }

}
