// Stand-in for Google Play services' Wearable API: the Wear network, in memory. Watches are nodes that a
// test connects; what the app sends them is kept per node, and a watch can send messages and data
// to the app's WearableListenerService (as the Wear host delivers them).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WearNetworkStandIn {

    /** A message the app sent to a node. */
    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private static final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private static final List<SentMessage> sentMessages = Collections.synchronizedList(new ArrayList<SentMessage>());
    private static int nextRequestId = 1;

    static final NodeApi NODE_API = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> connected;
            synchronized (nodes) {
                connected = new ArrayList<Node>(nodes.values());
            }
            return PendingResults.<GetConnectedNodesResult>immediatePendingResult(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return connected;
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }
            });
        }
    };

    static final MessageApi MESSAGE_API = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            final boolean known;
            synchronized (nodes) {
                known = client.isConnected() && nodes.containsKey(nodeId);
            }
            // Here a message is only recorded for getSentMessages, while the real API delivers it
            // to the node.
            if (known) {
                sentMessages.add(new SentMessage(nodeId, path, data));
            }
            final int requestId = nextRequestId++;
            // 4000 is the status of a target node that is not connected
            final Status status = new Status(known ? 0 : 4000);
            return PendingResults.<SendMessageResult>immediatePendingResult(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return requestId;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    private WearNetworkStandIn() {
    }

    public static Node connectNode(final String id, final String displayName) {
        Node node = new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
        synchronized (nodes) {
            nodes.put(id, node);
        }
        return node;
    }

    public static void disconnectNode(String id) {
        synchronized (nodes) {
            nodes.remove(id);
        }
    }

    public static List<SentMessage> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<SentMessage>(sentMessages);
        }
    }

    public static void reset() {
        synchronized (nodes) {
            nodes.clear();
        }
        sentMessages.clear();
    }

    /**
     * A message of a node, as the host hands it to the app's listener service.
     */
    public static MessageEvent message(final String sourceNodeId, final String path, final byte[] data) {
        final int requestId = nextRequestId++;
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return sourceNodeId;
            }
        };
    }

    /**
     * A changed data item of a node at path, delivered alone.
     */
    public static DataEventBuffer dataChanged(String sourceNodeId, String path, final byte[] data) {
        final Uri uri = new Uri.Builder().scheme("wear").authority(sourceNodeId).path(path).build();
        final DataItem item = new DataItem() {
            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        DataEvent event = new DataEvent() {
            @Override
            public int getType() {
                return TYPE_CHANGED;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
        return new DataEventBuffer(Collections.singletonList(event), new Status(0));
    }
}
