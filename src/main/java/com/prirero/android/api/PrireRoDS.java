package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class PrireRoDS {

    private PrireRoDS() {}

    /**
     * DirectoryService request for activation by e-mail.
     * Request type is POST, with additional parameters.
     *
     * @param params Endpoint INPUT parameters to send with request
     * @return response of the directory service
     * @throws IOException
     */
	public static Response activateByEmail(Map<String, Object> params) throws IOException {
        // Each call builds a fresh loader; the caller owns and must close the returned Response.
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(
                DirectoryService.getRequestActivationByEmailUrl());

		return remoteUrlLoader.post(params);
	}

    /**
     * DirectoryService request for invitations.
     *
     * @param params Endpoint INPUT parameters to send with request
     * @return response of the directory service
     * @throws IOException
     */
    public static Response requestInvitations(Map<String, Object> params) throws IOException {
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(
                DirectoryService.requestInvitations());

        // Same POST pattern as activation, against the invitations endpoint.
        return remoteUrlLoader.post(params);
    }

    /**
     * Uses event code to find node from directory.
     *
     * @param activationCode event code
     * @param queryParams query parameters to send with request
     * @return response of the directory service
     */
    public static Response findNode(String activationCode, Map<String, String> queryParams)
            throws IOException {
        // The activation code goes into the URL path while queryParams are sent on the GET.
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(
                DirectoryService.getActivateByShortCodeUrl(activationCode));

        return remoteUrlLoader.get(queryParams);
    }

    /**
     * Queries the DS for the nearest node of the given event.
     *
     * @param activeEvent to create url from
     * @param queryParams query parameters to send with request
     * @return response of the directory service
     * @throws IOException
     */
    public static Response getNearestNode(PrireRoEvent activeEvent, Map<String, String> queryParams)
            throws IOException {
        // The URL is derived from the active event, so the event must carry what the directory
        // needs to locate its nodes.
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(
                DirectoryService.getNearestNodeUrl(activeEvent));

        return remoteUrlLoader.get(queryParams);
    }

}
