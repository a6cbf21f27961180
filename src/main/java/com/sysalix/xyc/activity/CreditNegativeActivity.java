/*
 * Lists the user's credit records, leaving out those of type "1". onCreate inflates a list layout
 * into the base content area and, if the current user has a uid, sends a credit request for it.
 * The response callback parses status and data, replaces the credits list and posts a message; the
 * handler then filters the list on the main thread and attaches a fresh adapter. Request failures
 * and unparsable replies end in the base class's connection-error toast, and a false status with a
 * code is passed to ToastUtil.
 */
package com.sysalix.xyc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.CreditRecordAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.Credit;
import com.sysalix.xyc.http.HttpCredit;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负值记录
 */
public class CreditNegativeActivity extends BaseActivity {

    private ListView listView;

    /**
     * Replaced wholesale by the parsed reply rather than appended to; this initial empty list is
     * never bound to the view.
     */
    private List<Credit> credits = new ArrayList<Credit>();
    private CreditRecordAdapter adapter;

    private final static int GET_CREDIT_OK = 1;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch listView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CREDIT_OK:

                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list during a for-each loop would throw.
                    Iterator<Credit> it = credits.iterator();
                    while (it.hasNext()) {
                        Credit credit = it.next();
                        if (credit.getType().equals("1")) {
                            it.remove();
                        }
                    }
                    // A new adapter is built for every message, so a repeated reply simply
                    // replaces what is shown.
                    adapter = new CreditRecordAdapter(CreditNegativeActivity.this, credits);
                    listView.setAdapter(adapter);

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = LayoutInflater.from(this).inflate(R.layout.list, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        setContent(v);

        initView();

        setData();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.credit_negative);
        titleBar.setBacVis(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list_view);
    }

    private void setData() {
        // A null or empty uid only shows a login prompt and sends no request.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())) {
            ToastUtil.toast(CreditNegativeActivity.this, "请先登录");

        } else {
            HttpCredit httpReg = new HttpCredit(MyApplication.getInstance().getUserData().getUid());
            httpReg.Request(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(CreditNegativeActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    JSONObject backData = null;
                    try {
                        backData = new JSONObject(result);
                        // Parsing runs in the network callback; only the list swap and a handler
                        // message carry the result to the main thread.
                        pareseCredit(backData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        netFailed(CreditNegativeActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Expects status (boolean), data (JSON array) and, on failure, code. A missing status throws a
     * JSONException that the caller prints and toasts as a connection error. A true status with null data shows nothing.
     */
    private void pareseCredit(JSONObject data) throws JSONException {
        boolean success = data.getBoolean("status");
        if (success) {
            if (!data.isNull("data")) {
                String result = data.getString("data");
                Gson gson = new Gson();
                Type founderListType = new TypeToken<ArrayList<Credit>>() {
                }.getType();
                credits = gson.fromJson(result, founderListType);
                handler.sendEmptyMessage(GET_CREDIT_OK);
            }
        } else {
            if (!data.isNull("code")) {
                failed(data.getString("code"));
            }
        }
    }

    private void failed(final String code) {
        // Hops to the main thread because this is reached from the network callback through
        // pareseCredit.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(CreditNegativeActivity.this, code);
            }
        });
    }

}
