/*
 * Connects a Google Play services client to the Wearable API, tracks a watch node that advertises
 * the "message_transcription" capability, and uses that node to send messages and sync data items.
 * build stores the callback and starts the connection. Once connected, setupMessageCapability
 * registers a capability listener and queries reachable nodes on a background thread, storing the
 * chosen node in transcriptionNodeId, which sendMessage needs before it sends anything.
 * handleRequestLayouts and handleRequestPlaces observe local records, wrap them with a timestamp,
 * turn them into JSON with Gson and push them through syncDataItem. destroy removes the listeners,
 * disconnects and clears the client.
 */
package idv.xunqun.navier.manager;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import idv.xunqun.navier.App;
import idv.xunqun.navier.model.db.LayoutRecord;
import idv.xunqun.navier.model.db.PlaceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WearCommuManager {
    private GoogleApiClient mGoogleApiClient;
    /**
     * Written by updateMesssageCapability, both from the capability listener and from the
     * background query; it stays null until a matching node is seen.
     */
    private String transcriptionNodeId; //equal to abled node id
    private WearCommuListener wearCommuListener;

    private MessageApi.MessageListener messageListener;
    private CapabilityApi.CapabilityListener capabilityListener;



    /**
     * The listener is assigned before setupGoogleClient so the connection callbacks can reach it;
     * connecting is asynchronous, so no node id is known yet when this returns.
     */
    public static WearCommuManager build(WearCommuListener listener) {
        WearCommuManager manager = new WearCommuManager();
        manager.wearCommuListener = listener;
        manager.setupGoogleClient();
        return manager;
    }
    /**
     * Kept in a field so destroy can unregister it from the same client.
     */
    public void addMessageListener(MessageApi.MessageListener messageListener) {
        this.messageListener = messageListener;
        Wearable.MessageApi.addListener(mGoogleApiClient, messageListener);
    }
    /**
     * With no node picked yet this returns without sending and without telling the listener;
     * otherwise the outcome arrives later through the result callback.
     */
    public void sendMessage(String message, byte[] data) {
        if (transcriptionNodeId != null) {
            Wearable.MessageApi.sendMessage(mGoogleApiClient, transcriptionNodeId, message,
                    data).setResultCallback(
                    new ResultCallback() {
                        @Override
                        public void onResult(@NonNull Result result) {
                            // destroy sets the listener to null, so a result that arrives after
                            // teardown is dropped here.
                            if(wearCommuListener ==null) return;
                            if(!result.getStatus().isSuccess()) {
                                wearCommuListener.onSendMessageFail();
                            }
                            else {
                                wearCommuListener.onSendMessageResult(result);
                            }
                        }
                    }
            );
        }
    }

    private void setupGoogleClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(App.getInstance())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        setupMessageCapability();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        wearCommuListener.onGoogleApiClientConnectionFail();
                    }
                })
                .addApi(Wearable.API)
                .build();
        // connect only starts the connection; onConnected later runs setupMessageCapability, while
        // a failure goes to onConnectionFailed.
        try {
            mGoogleApiClient.connect();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setupMessageCapability() {
        if (mGoogleApiClient == null) return;
        // Removing the previous listener first keeps a second onConnected from leaving two
        // listeners registered for the same capability.
        if (capabilityListener != null)
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient, capabilityListener, "message_transcription");

        capabilityListener =
                new CapabilityApi.CapabilityListener() {
                    @Override
                    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
                        updateMesssageCapability(capabilityInfo);
                    }
                };

        Wearable.CapabilityApi.addCapabilityListener(mGoogleApiClient,
                capabilityListener,
                "message_transcription");

        // await blocks until the query finishes, so the lookup runs on its own thread;
        // onGoogleApiClientConnected is therefore called from this thread, and only after the node
        // id has been updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A local copy keeps the reference stable if destroy sets the field to null while
                // this thread runs.
                GoogleApiClient client = mGoogleApiClient;
                if (client != null) {
                    CapabilityApi.GetCapabilityResult result =
                            Wearable.CapabilityApi.getCapability(
                                    client,
                                    "message_transcription",
                                    CapabilityApi.FILTER_REACHABLE).await();
                    if(result == null) return;

                    updateMesssageCapability(result.getCapability());
                    if(wearCommuListener != null)
                        wearCommuListener.onGoogleApiClientConnected();
                }
            }
        }).start();

    }

    private void updateMesssageCapability(CapabilityInfo capabilityInfo) {
        Set<Node> connectedNodes = capabilityInfo.getNodes();
        // Replaces any earlier choice; an empty node set yields null, which makes sendMessage send
        // nothing.
        transcriptionNodeId = pickBestNodeId(connectedNodes);
    }

    /**
     * returns the best node id - prefers a nearby node.
     */
    private String pickBestNodeId(Set<Node> nodes) {
        String bestNode = null;
        // Returns the first nearby node at once; otherwise the id of the last node visited is
        // kept. For A (not nearby) then B (nearby) the result is B; for A and B, neither nearby,
        // it is also B.
        for (Node node : nodes) {
            if (node.isNearby()) {
                Log.d("xunqun", node.getDisplayName());
                return node.getId();
            }
            bestNode = node.getId();
        }
        return bestNode;
    }

    /**
     * Returns false only when the client is gone. True means the observation is registered, and
     * each change to the layouts then re-sends the whole list.
     */
    public boolean handleRequestLayouts(LifecycleOwner lifecycleOwner) {
        if(mGoogleApiClient ==null) return false;

        LayoutManager.getInstance().findNormalLayout(lifecycleOwner, new LayoutManager.LayoutManagerListener<List<LayoutRecord>>() {
            @Override
            public void onChanged(List<LayoutRecord> layoutRecords) {
                LayoutsDataWrapper wrapper = new LayoutsDataWrapper();
                wrapper.layouts = layoutRecords;
                // The current time gives every payload a distinct value, so an unchanged record
                // list still produces a changed data item.
                wrapper.timestamp = System.currentTimeMillis();

                String json = new Gson().toJson(wrapper);
                syncDataItem("/layouts", json);
            }
        });

        return true;
    }

    public boolean handleRequestPlaces(LifecycleOwner lifecycleOwner) {
        if(mGoogleApiClient ==null) return false;

        DbManager.db().placeDao().getAllAsync().observe(lifecycleOwner, new Observer<List<PlaceRecord>>() {
            @Override
            public void onChanged(@Nullable List<PlaceRecord> placeRecords) {
                // Copies the observed records into a new list before wrapping them.
                List<PlaceRecord> records = new ArrayList<>();
                for(int i=0 ;i<placeRecords.size(); i++) {
                    records.add(placeRecords.get(i));
                }
                PlacesDataWrapper wrapper = new PlacesDataWrapper();
                wrapper.places = records;
                wrapper.timestamp = System.currentTimeMillis();

                String json = new Gson().toJson(wrapper);
                syncDataItem("/places", json);
            }
        });

        return true;
    }

    /**
     * Data to be send to wear
     */
    public class LayoutsDataWrapper {
        /**
         * Gson uses these field names as JSON keys, so renaming them changes the payload the
         * wearable side reads.
         */
        public long timestamp;
        public List<LayoutRecord> layouts;
    }

    public class PlacesDataWrapper {
        /**
         * Same shape as LayoutsDataWrapper, but the payload is synced under "/places".
         */
        public long timestamp;
        public List<PlaceRecord> places;
    }

    public void syncDataItem(String path, String json) {

        // Each path holds one data item, so a new put for "/layouts" or "/places" overwrites the
        // previous payload. The JSON goes under the key "data".
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);
        DataMap map = putDataMapReq.getDataMap();
        map.putString("data", json);
        // Marks the item urgent, which asks the Data Layer to deliver it now instead of batching
        // it.
        putDataMapReq.setUrgent();
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();

        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq);
    }


    /**
     * Callbacks come from different threads: the connected callback from the capability query
     * thread, and the others from the client's result and connection callbacks.
     */
    public interface WearCommuListener {
        void onGoogleApiClientConnected();
        void onGoogleApiClientConnectionFail();
        void onSendMessageResult(Result result);
        void onSendMessageFail();

    }

    /**
     * The listener is cleared first so pending callbacks return early. The listeners are then
     * removed while the client is still set, and the client is disconnected last.
     */
    public void destroy() {
        wearCommuListener = null;
        if(messageListener !=null) {
            Wearable.MessageApi.removeListener(mGoogleApiClient, messageListener);
            messageListener = null;
        }
        if(capabilityListener !=null) {
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient, capabilityListener, "message_transcription");
            capabilityListener = null;
        }
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
    }

}
