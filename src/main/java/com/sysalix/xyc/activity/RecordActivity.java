/*
 * Shows the logged-in user's hire records in a list. When the uid is empty, no request is sent and
 * the list never gets an adapter. Otherwise HttpHireRecord fetches the records, the callback
 * parses the JSON and replaces records, and a handler message builds a new RecordAdapter on the
 * main thread. A false status that carries a code shows a toast through failed.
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
import com.sysalix.xyc.adapter.RecordAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.DriverRecord;
import com.sysalix.xyc.http.HttpHireRecord;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity {

    private ListView listView;
    private RecordAdapter adapter;
    /**
     * Replaced, not filled in, by pareseData; the adapter is built from whatever list is current
     * when SHOW_RECORED is handled.
     */
    private List<DriverRecord> records = new ArrayList<DriverRecord>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.list, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
        initData();
    }

    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.driver_record);
        titleBar.setBacVis(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initData(){
        if(!TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            new HttpHireRecord(MyApplication.getInstance().getUserData().getUid()).Request(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    netFailed(RecordActivity.this);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response != null){
                        String result = response.body().string();
                        pareseHires(result);
                    }
                }
            });
        }
    }

    /**
     * Malformed JSON is only logged, so the list stays as it was.
     */
    public void pareseHires(String value){
        if(value != null){
            try {
                JSONObject json = new JSONObject(value);
                pareseData(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void pareseData(JSONObject value) throws JSONException {
        boolean status = value.getBoolean("status");
        if(status){
            // A true status with null data, or a false status with null code, leaves the screen
            // unchanged.
            if(value.isNull("data")){
            }else{
                String data = value.getString("data");
                Gson gson = new Gson();
                // The TypeToken carries the generic element type, so Gson builds DriverRecord
                // objects instead of plain maps.
                Type founderListType = new TypeToken<ArrayList<DriverRecord>>(){}.getType();
                records = gson.fromJson(data, founderListType);
                handler.sendEmptyMessage(SHOW_RECORED);
            }
        }else{
            if(value.isNull("code")){
            }else{
                String code = value.getString("code");
                failed(code);
            }
        }
    }

    private static final int SHOW_RECORED = 1;
    /**
     * Created during construction on the main thread, so handleMessage may touch listView.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SHOW_RECORED:
                    adapter = new RecordAdapter(RecordActivity.this,records);
                    listView.setAdapter(adapter);
                break;
            }
        }
    };

    /**
     * pareseData runs in the network callback, so the toast for the server code is shown through
     * runOnUiThread.
     */
    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(RecordActivity.this,code);
            }
        });
    }

}
