/*
 * Shows a dialog and tells a list of reward page listeners when it opens, is canceled and stops.
 * setListeners replaces the list that every lifecycle override reads; each loop casts it, so it
 * must be non-null and hold only RewardPageListener objects.
 */
package com.beltetor.sdk.rewards;

import android.content.Context;
import android.view.View;

import com.beltetor.sdk.transaction.ViewDialog;

import java.util.ArrayList;

public class GetJarRewardDialog extends ViewDialog {

    private ArrayList        listeners = new ArrayList();

    public GetJarRewardDialog(final Context context, final View parentView) {
        super(context, parentView);
    }

    @Override
    protected void onStop() {
        // The finally runs the parent's stop even if a listener throws; the exception still
        // propagates afterwards.
        try {
            for (RewardPageListener listener : (ArrayList<RewardPageListener>) this.listeners) {
                listener.onPageClose();
            }
        } finally {
            super.onStop();
        }
    }

    @Override
    public void cancel() {
        try {
            for (RewardPageListener listener : (ArrayList<RewardPageListener>) this.listeners) {
                listener.onPageCanceled();
            }
        } finally {
            super.cancel();
        }
    }

    @Override
    public void show() {
        super.show();
        for (RewardPageListener listener : (ArrayList<RewardPageListener>) this.listeners) {
            listener.onPageOpen();
        }
    }

    public void setListeners(final ArrayList listeners) {
        this.listeners = listeners;
    }
}
