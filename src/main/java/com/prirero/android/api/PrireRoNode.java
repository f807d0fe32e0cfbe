package com.prirero.android.api;

import com.prirero.android.dto.NodeInfo;
import com.prirero.android.models.PrireRoEvent;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public final class PrireRoNode {
    /** Current version (API V1). */
    public static final String VERSION = "/api/v1/";

    private PrireRoNode() { }

    /**
     * (POST) Activation on the node.
     *
     * @param nodeInfo Node provisioning info.
     * @param params Endpoint INPUT parameters to send with request
     * @return response of the node
     * @throws IOException
     */
    public static Response activate(NodeInfo nodeInfo, Map<String, Object> params) throws IOException {
        // Uses the node URL and event id from provisioning info, so activation works before an
        // event object exists.
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(
                PrireRoApi.getActivateOnNodeByFullCodeUrl(nodeInfo.getNodeUrl(), nodeInfo.getEventId()));

        return remoteUrlLoader.post(params);
    }

    /**
     * (POST) /eid/[EVENT-ID]/activation-auth
     *
     * @param nodeUrl Node url.
     * @param eventId Event id.
     * @param params Endpoint INPUT parameters to send with request
     * @return response of the node
     * @throws IOException
     */
    public static Response activateAuth(String nodeUrl, String eventId, Map<String, Object> params) throws IOException {
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getActivateAuthUrl(nodeUrl, eventId));

        return remoteUrlLoader.post(params);
    }

    /**
     * Post question to the node server.
     *
     * @param event Active event.
     * @param params INPUT parameters
     * @return response of the node
     * @throws IOException
     */
    public static Response askQuestion(PrireRoEvent event, Map<String, Object> params) throws IOException {
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getQuestionsUrl(event));
        
        return remoteUrlLoader.post(params);
    }

    /**
     * Post vote to the node server.
     *
     * @param event
     * @param params INPUT parameters
     * @throws IOException
     */
    public static Response postVote(PrireRoEvent event, Map<String, Object> params) throws IOException {
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getVotingUrl(event));

        return remoteUrlLoader.post(params);
    }

    /**
     * Get the docs that must be replicated.
     *
     * @param event
     * @throws IOException
     */
    public static Response getDocsToReplicate(PrireRoEvent event)
            throws IOException {
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getDocsToReplicateUrl(event));

        return remoteUrlLoader.get();
    }

    public static Response paxName(String nodeUrl, String eid, String pid) throws IOException {
        // Unlike the PrireRoApi builders, no "/api/v1" segment is added, so nodeUrl must already
        // contain whatever prefix the endpoint needs.
        String endpoint = nodeUrl + "/eid/" + eid + "/pid/" + pid + "/participant-name";
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(endpoint);

        return remoteUrlLoader.get();
    }

    public static String eventIconUrl(String nodeUrl, String eid) {
        // Only formats the URL; no request is made.
        return nodeUrl + "/eid/" + eid + "/event-icon";
    }
}
