/*
 * Shows the list of schools of type "all" fetched from the server. Tapping a row returns that
 * School as the "SCHOOL" extra with RESULT_OK and closes the screen, so a caller reads it as an
 * activity result. initData sends HttpSchool, and paraseData parses the "data" array on the OkHttp
 * thread. It replaces schools and sends GTE_SCHOOL_OK to handler, which builds the adapter on the
 * main thread. A status of false shows the server code as a toast.
 */
package com.sysalix.xyc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.xyc.R;
import com.sysalix.xyc.adapter.ShoolAdapter;
import com.sysalix.xyc.entity.School;
import com.sysalix.xyc.http.HttpSchool;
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

/**
 * 学校列表界面
 */

public class SchoolListActivity extends BaseActivity {

    private static final int GTE_SCHOOL_OK = 1;
    private static String SCHOOL_TYPE = "all";
    /**
     * Starts empty and is replaced as a whole when the data is parsed; the item click and the
     * adapter both read the same list.
     */
    private List<School> schools = new ArrayList<>();
    private ShoolAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.list, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
        setContent(view);
        initView();
        initData();
    }

    private void initView() {
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg));
        titleBar.setTitle("院校列表");
        titleBar.setBacVis(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list_view);
        // position indexes schools, the same list the adapter was built from, so rows and entries
        // line up.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SCHOOL", schools.get(position));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // A network failure goes to netFailed, and the list stays empty.
        new HttpSchool(SCHOOL_TYPE).Request(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailed(SchoolListActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    paraseData(jsonObject);
                } catch (JSONException e) {
                    // A parse error is only printed, so no adapter is set.
                    e.printStackTrace();
                }
            }
        });

    }

    private void paraseData(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getBoolean("status")){
            if (!jsonObject.isNull("data")){
                String json = jsonObject.getString("data");
                Gson gson = new Gson();
                // A TypeToken is needed because the generic ArrayList<School> type is erased at
                // runtime, so a plain Class cannot tell Gson the element type.
                Type founderListType = new TypeToken<ArrayList<School>>(){}.getType();
                schools = gson.fromJson(json,founderListType);
                // The adapter must be attached on the main thread, so the parsed list is handed
                // over through handler.
                handler.sendEmptyMessage(GTE_SCHOOL_OK);
            }
        }else {
            if (!jsonObject.isNull("code")){
                String code = jsonObject.getString("code");
                failed(code);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GTE_SCHOOL_OK:
                    // Every GTE_SCHOOL_OK builds a fresh adapter around the current schools list.
                    adapter = new ShoolAdapter(SchoolListActivity.this,schools);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    private void failed(final String code){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread so that ToastUtil can show the server's code.
                ToastUtil.isRegisterSuccess(SchoolListActivity.this,code);
            }
        });
    }
}
