/*
 * Singleton repository that forwards both interactive requests, with their arguments and callback
 * unchanged, to the InteractiveDataSource it was first built with. It adds no logic of its own, so
 * results arrive exactly as that source delivers them.
 */
package com.pelvador.business.data.source;

import com.pelvador.business.data.RequestCallback;

public class InteractiveRepository implements InteractiveDataSource{
    private static InteractiveRepository INSTANCE ;
    private final InteractiveDataSource mInteractiveDataSource;

    private InteractiveRepository(InteractiveDataSource ids) {
        mInteractiveDataSource = ids ;
    }

    /**
     * Only the first call's source is kept; later calls ignore their argument, even when it is a
     * different source.
     */
    public static InteractiveRepository getInstance(InteractiveDataSource ids) {
        if (INSTANCE == null) {
            INSTANCE = new InteractiveRepository(ids);
        }
        return INSTANCE ;
    }

    @Override
    public void onDownMic(String joinUid, String webinarId , String receive_uid,RequestCallback callback) {
        mInteractiveDataSource.onDownMic(joinUid,webinarId,receive_uid,callback);
    }

    @Override
    public void onSwitchDevice(String joinUid, String webinarId, int device, int type, String receive_uid,RequestCallback callback) {
        mInteractiveDataSource.onSwitchDevice(joinUid,webinarId,device,type,receive_uid,callback);
    }
}
