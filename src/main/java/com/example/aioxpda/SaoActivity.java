/*
 * The scanning screen of the scan service. It is opened for one scan, named by the "scanid" extra:
 * by ScanActivity for a new scan (optype "1", AAtype "AA") and by WeiActivity for an unconfirmed
 * one (optype "2", AAtype "BB", for a result). It shows the scan id and the unit name stored under
 * "mzname" in the "qyname" preferences, and for optype "2" first loads the scan's rows. Like
 * BillActivity, each code entered in the edit box is sent with opType=add, deletes from either
 * list send del or delVac, and every reply carries both lists (detail and total), which a worker
 * thread parses and posts through handler and handler2. The save button sends every current code
 * with opType=save and the unit name, which the unconfirmed list later shows as noteInformation.
 * Role "1" works against manuDirVaccineScan with manuUserId, any other role against
 * dirVaccineScan with curUserId.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import com.example.sc.ui.utils.ScanCodeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.example.utils.HttpUtils.encodeParam;

public class SaoActivity extends AppCompatActivity implements MyAdapter.DeleteCallback,MyAdapter2.DeleteCallback2 {
    private ListView slist,slist2;
    private SaoActivity content;
    private TextView sbhtext,snametext;
    private EditText stext;
    private Button sbut;
    private MyAdapter adapter1;
    private MyAdapter2 adapter2;
    private List<DtoForShow> upList,totalList;
    /**
     * base is the action with the user already appended, e.g. ip +
     * "dirVaccineScan.action?&curUserId=7"; every request adds scanId, its values and opType.
     */
    private String base,scannid2,user,ip,roid,mzname,aatype;
    /**
     * Size of the detail list after the last handler update; 0 blocks saving.
     */
    private int listsize;
    private AlertDialog dia;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            upList = ( List<DtoForShow>) msg.obj;
            listsize = upList.size();
            adapter1 = new MyAdapter(SaoActivity.this, upList);
            adapter1.setDeleteCallback(SaoActivity.this);
            slist.setAdapter(adapter1);
        }
    };
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            totalList = ( List<DtoForShow>) msg.obj;
            adapter2 = new MyAdapter2(SaoActivity.this, totalList);
            adapter2.setDeleteCallback(SaoActivity.this);
            slist2.setAdapter(adapter2);
        }
    };
    /**
     * Success path of savedata: closes the dialog and opens ZhuyeActivity.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String succ = (String) msg.obj;
            if ("OK".equals(succ)) {
                dia.hide();
                ToastCustom.getInstance(content).show("保存成功", 1000);
                Intent intent = new Intent(SaoActivity.this, ZhuyeActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Error path of getdata: obj is the server message and arg1 the numeric statusCode.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String succ = (String) msg.obj;
            ToastCustom.getInstance(content).show(succ, 1000);
            if (msg.arg1 == 301) {
                ToastCustom.getInstance(content).show("系统出现错误，请重新登录", 1000);
            }
        }
    };
    /**
     * Error path of savedata: closes the dialog and shows the server's message.
     */
    Handler ha = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String succ = (String) msg.obj;
            dia.hide();
            ToastCustom.getInstance(content).show(succ, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao);
        getSupportActionBar().hide();

        content = this;

        SharedPreferences role = content.getSharedPreferences("role", MODE_PRIVATE);
        roid = role.getString("roleid", "");
        ip = new getclass(content).getip();
        sbhtext = (TextView) findViewById(R.id.saobianhao);
        snametext = (TextView) findViewById(R.id.saoname);
        slist = (ListView) findViewById(R.id.saolistview);
        slist2 = (ListView) findViewById(R.id.saolistview2);
        stext = (EditText) findViewById(R.id.saoedit);
        sbut = (Button) findViewById(R.id.saobaocun);
        Intent intent = getIntent();
        String optype = intent.getStringExtra("optype");
        scannid2 = intent.getStringExtra("scanid");
        aatype = intent.getStringExtra("AAtype");
        sbhtext.setText("扫描编号："+scannid2);
        // ScanActivity stores the name typed for a new scan and WeiActivity the tapped scan's
        // noteInformation, both under "mzname" in "qyname".
        mzname = content.getSharedPreferences("qyname", MODE_PRIVATE).getString("mzname", "");
        snametext.setText("单位名称："+mzname);
        SharedPreferences Prefer = content.getSharedPreferences("USER", MODE_PRIVATE);
        user = Prefer.getString("userid", "");
        if (roid.equals("1")) {
            base = ip + "manuDirVaccineScan.action?&manuUserId=" + user;
        } else {
            base = ip + "dirVaccineScan.action?&curUserId=" + user;
        }
        // An unconfirmed scan already holds codes: its rows come back as detail and total.
        if ("2".equals(optype)) {
            getdata(base + "&scanId=" + scannid2 + "&opType=" + optype);
        }
        stext.addTextChangedListener(new TextWatcher() {
            // Characters the last change put in: a scanner fills in a whole code at once, a key one.
            private int added;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                added = count - before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String Tcode = stext.getText().toString().trim();
                // A code typed key by key goes with Enter (below), not at its first key.
                if ("".equals(Tcode) || added <= 1) {
                } else {
                    getdata(base + "&scanId=" + scannid2 + "&curCode=" + encodeParam(Tcode) + "&opType=add");
                    // Clearing fires afterTextChanged again with empty text, which is ignored.
                    stext.getText().clear();
                }
            }
        });
        stext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter ends a code typed by hand or by a key-wedge scanner; the box is cleared.
                String Tcode = ScanCodeUtil.getCode(stext, keyCode, event);
                if (Tcode != null && !"".equals(Tcode)) {
                    getdata(base + "&scanId=" + scannid2 + "&curCode=" + encodeParam(Tcode) + "&opType=add");
                }
                return false;
            }
        });
        sbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listsize == 0) {
                    ToastCustom.getInstance(content).show("请先扫描疫苗", 1000);
                } else {
                    String curcodes = "";
                    // Joins the codes with a trailing comma, e.g. codes A1 and B2 give "A1,B2,".
                    for (int j = 0; j < upList.size(); j++) {
                        curcodes = curcodes + upList.get(j).getCurCode() + ",";
                    }
                    String path = base + "&scanId=" + scannid2 + "&curCodes=" + encodeParam(curcodes)
                            + "&noteInformation=" + encodeParam(mzname) + "&opType=save";
                    savedata(path);
                    dia = new AlertDialog.Builder(content).create();
                    dia.show();
                    Window window = dia.getWindow();
                    window.setContentView(R.layout.a);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = 500;
                    lp.height = 400;
                    lp.alpha = 0.5f;
                    lp.dimAmount = 0.6f;
                    window.setAttributes(lp);
                }
            }
        });
    }

    /*保存数据*/
    private void savedata(final String path) {
        new Thread() {
            public void run() {
                String result = HttpUtils.sendGet(path);
                try {
                    JSONObject jobj = new JSONObject(result);
                    String statusCode = jobj.getString("statusCode");
                    if (!"200".equals(statusCode)) {
                        Message ms = new Message();
                        ms.obj = jobj.getString("message");
                        ha.sendMessage(ms);
                    } else {
                        Message ms = new Message();
                        ms.obj = "OK";
                        handler3.sendMessage(ms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /*得到数据*/
    private void getdata(final String path2) {
        // Runs the load (opType 2), add, del and delVac requests; on success the body's message is
        // an object holding the detail and total arrays.
        new Thread() {
            public void run() {
                String result = HttpUtils.sendGet(path2);
                try {
                    JSONObject jobj = new JSONObject(result);
                    String statusCode = jobj.getString("statusCode");
                    if (!"200".equals(statusCode)) {
                        Message ms = new Message();
                        ms.arg1 = Integer.parseInt(statusCode);//状态码
                        ms.obj = jobj.getString("message");
                        handler4.sendMessage(ms);
                    } else {
                        JSONObject object = jobj.getJSONObject("message");
                        List<DtoForShow> detail = getListByJSonArr(object.getJSONArray("detail"));
                        List<DtoForShow> total = getListByJSonArr(object.getJSONArray("total"));
                        // Detail first, then totals, on the main looper.
                        Message ms = new Message();
                        ms.obj = detail;
                        handler.sendMessage(ms);
                        Message ms2 = new Message();
                        ms2.obj = total;
                        handler2.sendMessage(ms2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private String getJsonString(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return obj.getString(name);
        }
        return "";
    }

    private long getJsonLong(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return obj.getLong(name);
        }
        return 0;
    }

    private DtoForShow getShowData(JSONObject obj) throws JSONException {
        DtoForShow dfs = new DtoForShow();
        dfs.setBatchNumber(getJsonString(obj, "BatchNumber"));
        dfs.setCurCode(getJsonString(obj, "curCode"));
        dfs.setBatchId(getJsonString(obj, "vaccineBatchId"));
        dfs.setVaccineName(getJsonString(obj, "vaccineName"));
        dfs.setAmount(getJsonLong(obj, "amount"));
        return dfs;
    }

    private List<DtoForShow> getListByJSonArr(JSONArray arr) throws JSONException {
        List<DtoForShow> dfforShow = new ArrayList<DtoForShow>();
        for (int i = 0; i < arr.length(); i++) {
            dfforShow.add(getShowData(arr.getJSONObject(i)));
        }
        return dfforShow;
    }

    /**
     * Sends a del request for the row's code (read before the row is removed); the reply then
     * replaces both lists.
     */
    @Override
    public void deletePosition(int position) {
        String curcode = upList.get(position).getCurCode();
        getdata(base + "&scanId=" + scannid2 + "&curCode=" + encodeParam(curcode) + "&opType=del");
        upList.remove(position);
        adapter1.notifyDataSetChanged();
    }

    /**
     * Sends a delVac request for the whole batch of the totals row; the reply replaces both lists.
     */
    @Override
    public void deletePosition2(int position) {
        String batchId = totalList.get(position).getBatchId();
        getdata(base + "&scanId=" + scannid2 + "&batchId=" + encodeParam(batchId) + "&opType=delVac");
        totalList.remove(position);
        adapter2.notifyDataSetChanged();
    }

    /**
     * Opened from WeiActivity (AAtype "BB"), Back returns result 4 with "bian" = "ab", as
     * YokActivity does for YiActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ("BB".equals(aatype) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent a = new Intent();
            a.putExtra("bian", "ab");
            setResult(4, a);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
