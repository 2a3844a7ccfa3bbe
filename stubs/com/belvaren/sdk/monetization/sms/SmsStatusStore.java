// Stand-in for the billing SDK's SMS status tray: per-uuid delivery, answer and http flags and a deadline, kept in memory.
package com.belvaren.sdk.monetization.sms;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SmsStatusStore {

    private static final long WAIT_MILLIS = 60000L;

    private static final class Status {
        String metaInfo;
        Date deadline;
        boolean delivered;
        boolean answered;
        boolean httpConfirmed;
    }

    private final Map<String, Status> statuses = new HashMap<String, Status>();

    public synchronized void add(String uuid, String metaInfo) {
        Status status = new Status();
        status.metaInfo = metaInfo;
        status.deadline = new Date(System.currentTimeMillis() + WAIT_MILLIS);
        statuses.put(uuid, status);
    }

    public synchronized Set<String> getUuids() {
        return new HashSet<String>(statuses.keySet());
    }

    public synchronized boolean contains(String uuid) {
        return statuses.containsKey(uuid);
    }

    public synchronized void remove(String uuid) {
        statuses.remove(uuid);
    }

    public synchronized String getMetaInfo(String uuid) {
        Status status = statuses.get(uuid);
        return status == null ? null : status.metaInfo;
    }

    public synchronized Date getDeadline(String uuid) {
        return statuses.get(uuid).deadline;
    }

    public synchronized boolean isDeliveryConfirmed(String uuid) {
        Status status = statuses.get(uuid);
        return status != null && status.delivered;
    }

    public synchronized boolean isAnswerConfirmed(String uuid) {
        Status status = statuses.get(uuid);
        return status != null && status.answered;
    }

    public synchronized boolean isHttpConfirmed(String uuid) {
        Status status = statuses.get(uuid);
        return status != null && status.httpConfirmed;
    }

    public synchronized void setDeliveryConfirmed(String uuid) {
        Status status = statuses.get(uuid);
        if (status != null) status.delivered = true;
    }

    public synchronized void setAnswerConfirmed(String uuid) {
        Status status = statuses.get(uuid);
        if (status != null) status.answered = true;
    }

    public synchronized void setHttpConfirmed(String uuid) {
        Status status = statuses.get(uuid);
        if (status != null) status.httpConfirmed = true;
    }
}
