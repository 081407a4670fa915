// Stand-in for Google Play services' Wearable NodeApi. One node ("watch") is connected while the
// watch side is registered with the in-process DataApi (a running WearableListenerService or an
// added DataListener); otherwise no node is connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public static class GetConnectedNodesResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public String toString() {
            return "GetConnectedNodesResult" + nodes;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<Node>();
        if (DataApi.hasListeners()) {
            nodes.add(new Node("watch"));
        }
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
    }
}
