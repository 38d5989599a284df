package com.testin.agent.storage;

import android.content.Context;

import com.testin.agent.model.EventPayload;

/**
 * 留在设备上的报告里最早的一份，随下一次上报一起发出；发出后删掉，失败则留着。
 */
public class RetryTracker {

    private final ReportStore store;
    private int pendingId = -1;

    public RetryTracker(Context context) {
        store = new ReportStore(context);
    }

    public EventPayload getPendingEvent() {
        String[] row = store.oldest();
        if (row == null) {
            return null;
        }
        pendingId = Integer.parseInt(row[0]);
        EventPayload payload = new EventPayload();
        payload.setAction(row[1]);
        payload.setData(row[2]);
        return payload;
    }

    /** id 为 -1 时指 getPendingEvent 给出的那一份 */
    public void markSent(int id) {
        store.delete(id < 0 ? pendingId : id);
    }

    public void markFailed(int id) {
        store.failed(id < 0 ? pendingId : id);
    }
}
