// Stand-in for Wearable of play-services-wearable: Play services with one paired watch.
// getConnectedNodes gives PairedWatch.NODE; sendMessage delivers to PairedWatch.received().
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class Wearable {

    public static final Object API = new Object();

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    // Always this one node, connected or not, unlike Play services.
                    return Collections.singletonList(PairedWatch.NODE);
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            // Ignores client and nodeId and delivers at once; Play services sends to the named
            // node asynchronously.
            PairedWatch.deliver(path, data);
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    };
}
