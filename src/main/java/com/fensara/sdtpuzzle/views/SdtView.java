/*
 * Wraps a layout inflated from an XML id together with its context and a callback. init(),
 * update() and retranslateUI() are empty hooks that subclasses override, and since the constructor
 * never calls init(), subclasses call it themselves.
 */
package com.fensara.sdtpuzzle.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class SdtView {
    protected View mView = null;
    protected Context mContext = null;
    protected SdtViewCallback mCallback = null;

    /**
     * An empty type; subclasses extend it and cast mCallback back to their own interface.
     */
    public interface SdtViewCallback {

    }

    public SdtView(Context context, int layoutViewId) {
        // keep context for later use
        mContext = context;

        // create view by xml id
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the root's layout parameters from the XML are not applied.
        mView = inflater.inflate(layoutViewId, null);
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    public void setCallback(SdtViewCallback callback) {
        mCallback = callback;
    }

    public void init() {

    }

    public void update() {

    }

    public void retranslateUI() {

    }
}
