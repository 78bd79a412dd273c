package com.obterex.sdk.bi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues event JSON and uploads it to the log agent URL as one POST of
 * {"app_id", "app_key", "events": [event, ...]}: when the queue reaches the report size, every
 * report time, and at once for an immediate event. The queue keeps at most the max size (oldest
 * dropped); a failed batch goes back to the queue's head.
 */
public class BIReport {

    private static final BIReport mInstance = new BIReport();

    public static BIReport getInstance() {
        return mInstance;
    }

    private final LinkedList<ReportEvent> mQueue = new LinkedList<>();
    private Handler mHandler;

    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            upload();
            mHandler.postDelayed(this, config().getLogAgentReportTime());
        }
    };

    public void init(Context context) {
        if (mHandler != null || config().getLogAgentReportTime() <= 0) {
            return;
        }
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mTimer, config().getLogAgentReportTime());
    }

    public void report(ReportEvent event) {
        int size;
        synchronized (mQueue) {
            mQueue.addLast(event);
            trim();
            size = mQueue.size();
        }
        if (event.isImmediately() || size >= config().getLogAgentReportSize()) {
            upload();
        }
    }

    /** Drops the oldest events beyond the max size (a max of 0 or less means no cap). */
    private void trim() {
        int max = config().getLogAgentMaxSize();
        while (max > 0 && mQueue.size() > max) {
            mQueue.removeFirst();
        }
    }

    private void upload() {
        final List<ReportEvent> batch;
        synchronized (mQueue) {
            if (mQueue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        String body;
        try {
            JSONArray events = new JSONArray();
            for (ReportEvent event : batch) {
                events.put(new JSONObject(event.getEventData()));
            }
            body = new JSONObject()
                    .put("app_id", config().getLogAgentAppId())
                    .put("app_key", config().getLogAgentAppKey())
                    .put("events", events).toString();
        } catch (Exception e) {
            FunLog.e("[BIReport|upload] bad event, batch dropped: {0}", e.toString());
            return;
        }
        FunRequest request = new FunRequest.Builder()
                .post(FunRequestBody.createJsonBody(body))
                .url(config().getLogAgentUrl())
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.d("[BIReport|upload] sent {0} events", batch.size());
                FunLogAgent.onReportCallback callback = FunLogAgent.getInstance().getReportCallback();
                if (callback != null) {
                    callback.onCallback(batch);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[BIReport|upload] failed, {0} events kept: {1}", batch.size(), e.httpCode());
                synchronized (mQueue) {
                    mQueue.addAll(0, batch);
                    trim();
                }
            }
        });
    }

    private FPLogAgentConfig config() {
        return FunLogAgent.getInstance().getConfig();
    }
}
