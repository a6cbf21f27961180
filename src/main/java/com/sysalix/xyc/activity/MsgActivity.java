/*
 * Shows the current user's list of certification reasons fetched from the server, and lets the
 * user open the first entry. onCreate inflates the list layout, wires the row click in initView,
 * then getReson sends the uid and the request type through HttpRealAbout. The OkHttp callback runs
 * off the main thread: it parses the JSON, replaces the shared resons list, and posts GET_RESON_OK
 * to the handler, which builds the adapter on the main thread. Server failure codes go to a toast
 * through runOnUiThread, and transport or parse errors go to netFailed.
 */
package com.sysalix.xyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.MsgAdapter;
import com.sysalix.xyc.application.MyApplication;
import com.sysalix.xyc.entity.CertificationReson;
import com.sysalix.xyc.helper.FastLoginHelper;
import com.sysalix.xyc.http.HttpRealAbout;
import com.sysalix.xyc.util.JsonUtils;
import com.sysalix.xyc.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity{

    /**
     * Sent by pareseReson once resons holds the parsed list; handleMessage reacts only to this
     * value.
     */
    private static final int GET_RESON_OK=1;
    /**
     * Passed to HttpRealAbout with the uid; if it is empty, getReson sends no request.
     */
    private String type="list";
    private ListView listView;
    private MsgAdapter adapter;
    /**
     * Starts empty and is replaced wholesale on the network thread, then read on the main thread
     * by the handler and the row click listener.
     */
    private List<CertificationReson> resons=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=LayoutInflater.from(this).inflate(R.layout.list,null);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        setContent(view);
        initView();
        // Runs after initView, so listView is already set when the handler later attaches the
        // adapter.
        getReson();
        new FastLoginHelper(this);
    }

    private void initView(){
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle(R.string.msg);
        titleBar.setBacVis(View.VISIBLE);
        listView=(ListView)findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only position 0 reacts, and only when that entry's status is not "2"; the entry
                // travels in the Bundle under key "RESON".
                if(i==0&&!resons.get(0).getStatus().equals("2")){
                    Intent intent=new Intent(MsgActivity.this,RegisterCertificationActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("RESON",resons.get(0));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    //获取注册未通过的具体原因
    private void getReson(){
        // Without a uid no request is sent, so the list stays empty and nothing is shown.
        if(TextUtils.isEmpty(type)||TextUtils.isEmpty(MyApplication.getInstance().getUserData().getUid())){
            return;
        }
        HttpRealAbout httpRealAbout=new HttpRealAbout(MyApplication.getInstance().getUserData().getUid(),type);
        httpRealAbout.Request(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called on the OkHttp worker thread, for example on a timeout or when there is no
                // connection.
                netFailed(MsgActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be consumed only once, so it is read in full into a string before
                // parsing.
                String json=response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    pareseReson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    netFailed(MsgActivity.this);
                }
            }
        });
    }

    /**
     * A missing "status" throws JSONException, which the caller prints and toasts as a connection
     * error. If status is true but "data" is empty, or status is false and there is no "code", the
     * screen stays unchanged with no message.
     */
    private void pareseReson(JSONObject jsonObject) throws JSONException {
        if(jsonObject.getBoolean("status")){
            String data;
            Gson gson=new Gson();
            data=JsonUtils.pareseJson(jsonObject,"data");
            if(!TextUtils.isEmpty(data)){
                Type founderListType = new TypeToken<ArrayList<CertificationReson>>(){}.getType();
                // The field gets a new list rather than having items added, and the UI is touched
                // only through the handler because this code runs on the network thread.
                resons = gson.fromJson(data, founderListType);
                handler.sendEmptyMessage(GET_RESON_OK);
            }
        }else{
            if(!jsonObject.isNull("code")) {
                String code =jsonObject.getString("code");
                failed(code);
            }
        }
    }

    /**
     * Hops to the main thread because it is called from the network callback; the toast text is
     * chosen from the server's code.
     */
    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.isRegisterSuccess(MsgActivity.this,code);
            }
        });
    }
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * listView.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what) {
                case GET_RESON_OK:
                    // A fresh adapter is built over the current resons reference on each message.
                    adapter=new MsgAdapter(resons,MsgActivity.this);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };
}
