/*
 * Records vaccine codes scanned into a text field against the scan id passed in the intent, then
 * saves them with a chosen type. Each nonblank entry sends an "add" GET request through getdata,
 * which runs on a background thread, parses the JSON reply and posts the "detail" and "total"
 * lists to handler and handler2. Those handlers run on the main thread and rebuild the two list
 * adapters. Row deletions and the final save use the same request pattern. upList, totalList,
 * listsize and typecho are shared between the callbacks, and saving requires listsize to be
 * nonzero, so at least one successful reply must come first.
 */
package com.example.aioxpda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.example.sc.ui.utils.ScanCodeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.example.utils.HttpUtils.encodeParam;

public class ScrapActivity extends AppCompatActivity implements MyAdapter.DeleteCallback, MyAdapter2.DeleteCallback2 {
    /**
     * The activity itself, used as the Context for preferences, toasts, dialogs and new views.
     */
    private ScrapActivity content;
    private EditText btext;
    private Button bdybut;
    private Button typebut;
    private TextView bbtext;
    private ListView blist;
    private ListView blist2;
    /**
     * Scan id read from the "scanid" intent extra; it is sent as scanId on every request.
     */
    private String scannid2;
    /**
     * Detail rows from the last successful reply; their curCode values are joined for saving, and
     * deletePosition indexes into this list.
     */
    private List<DtoForShow> upList;
    /**
     * Per-batch total rows from the last successful reply; deletePosition2 reads batchId from
     * here.
     */
    private List<DtoForShow> totalList;
    private MyAdapter adapter1;
    private MyAdapter2 adapter2;
    /**
     * Scrap type sent on save: 1 by default or after choosing the first dialog item, 2 after
     * choosing the second.
     */
    private int typecho = 1;
    private String user;
    private String ip;
    private String  path2;
    /**
     * Size of upList as last applied by handler on the main thread; local removals do not change
     * it until the next reply arrives.
     */
    private int listsize;

    /**
     * Reads the server prefix and user id, shows the scan id, and wires the scan field, type
     * button and save button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrap);
        getSupportActionBar().hide();
        content = ScrapActivity.this;
        LinearLayout spbj = findViewById(R.id.spbj);
        SharedPreferences spe = content.getSharedPreferences("role", Context.MODE_PRIVATE);
        String bjid = spe.getString("bjid", "");
        // Every request URL is this prefix followed directly by the action name, so the prefix
        // must form a valid URL base on its own.
        ip = new getclass(content).getip();
        bbtext = findViewById(R.id.bbianhao);
        blist = findViewById(R.id.blistview);
        blist2 = findViewById(R.id.blistview2);
        btext = findViewById(R.id.bedit);
        bdybut = findViewById(R.id.bdayinbutton);
        typebut = findViewById(R.id.typebut);
        Intent intent2 = getIntent();
        scannid2 = intent2.getStringExtra("scanid");
        bbtext.setText("订单编号：" + scannid2);
        SharedPreferences sharedPreferences = content.getSharedPreferences("USER", Context.MODE_PRIVATE);
        user = sharedPreferences.getString("userid", "");
        btext.addTextChangedListener(new TextWatcher() {
            // Characters the last change put in: a scanner fills in a whole code at once, a key one.
            private int added;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                added = count - before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed field text becomes the code to add; each text change that leaves the
                // field nonblank sends one request.
                String curcode = btext.getText().toString().trim();
                // Clearing the field below calls this listener again with empty text; this early
                // return stops that call from sending a second request. A code typed key by key goes
                // with Enter (below), not at its first key.
                if ("".equals(curcode) || added <= 1) {
                    return;
                }
                path2 = ip + "dirVaccineScrapApp.action?" +
                        "&curUserId=" + encodeParam(user) + "&scanId=" + encodeParam(scannid2) + "&curCode=" + encodeParam(curcode) + "&opType=add";
                getdata(path2);
                // Clearing the field readies it for the next scan.
                btext.getText().clear();
            }
        });
        btext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter ends a code typed by hand or by a key-wedge scanner; the box is cleared.
                String curcode = ScanCodeUtil.getCode(btext, keyCode, event);
                if (curcode != null && !"".equals(curcode)) {
                    getdata(ip + "dirVaccineScrapApp.action?" +
                            "&curUserId=" + encodeParam(user) + "&scanId=" + encodeParam(scannid2) + "&curCode=" + encodeParam(curcode) + "&opType=add");
                }
                return false;
            }
        });
        typebut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogBuilder();
            }
        });
        bdybut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listsize stays 0 until handler has applied a reply, so saving before any
                // successful scan only shows a prompt.
                if(listsize==0){
                    ToastCustom.getInstance(content).show("请先扫描疫苗", 1000);
                }else {
                    // Codes are joined with a trailing comma, e.g. codes "A" and "B" give "A,B,",
                    // which is then URL-encoded as a single parameter.
                    String codes = "";
                    for (int i = 0; i < upList.size(); i++) {
                        String code = upList.get(i).getCurCode() + ",";
                        codes = codes + code;
                    }
                    String path = ip + "dirVaccineScrapApp.action?" +
                            "&curUserId=" + encodeParam(user) + "&scanId=" + encodeParam(scannid2) + "&curCodes=" + encodeParam(codes) + "&type=" + typecho + "&opType=save";
                    savedata(path);
                }
            }
        });
    }

    /**
     * Sends the save request on a new thread with 15-second connect and read timeouts. Only an
     * HTTP 200 body is read. A JSON statusCode of "200" posts "OK" to handler3; any other value
     * posts the reply's message to ha, and so does an exception, with 保存失败. Other HTTP codes
     * produce no UI feedback.
     */
    private void savedata(final String spath) {
        new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(spath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        // Decodes the collected bytes with the platform default charset.
                        String result = bos.toString();
                        System.out.println(result);
                        JSONObject jsonObj = new JSONObject(result);
                        String statusCode = jsonObj.getString("statusCode");
                        if (!"200".equals(statusCode)) {
                            String message = jsonObj.getString("message");
                            // The handlers were created during activity construction, so their
                            // handleMessage runs on the main thread, where touching views is
                            // allowed.
                            Message msg = new Message();
                            msg.obj = message;
                            ha.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = "OK";
                            handler3.sendMessage(msg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "保存失败";
                    ha.sendMessage(msg);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        }.start();
    }

    /**
     * Shared by the add, delete-row and delete-batch requests. A successful reply replaces both
     * lists completely, so the screen always shows the server's current state rather than a
     * locally edited one.
     */
    private void getdata(final String path2) {
        new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(path2);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        //获取数据
                        String result = bos.toString();
                        System.out.println(result);
                        JSONObject jsonObj = new JSONObject(result);
                        String statusCode = jsonObj.getString("statusCode");
                        if (!"200".equals(statusCode)) {
                            // An error statusCode that is not numeric throws here; the catch below
                            // prints it, and no message is shown.
                            int messagecode = Integer.parseInt(statusCode);
                            String message = jsonObj.getString("message");
                            Message msg = new Message();
                            msg.arg1 = messagecode;
                            msg.obj = message;
                            handler4.sendMessage(msg);
                        } else {
                            // On success, "message" is an object holding "detail" and "total"
                            // arrays. Both lists stay local to this worker thread, so a reply
                            // missing "total" changes nothing; upList and totalList are replaced
                            // by handler and handler2 on the main thread.
                            JSONObject jsonObj2 = jsonObj.getJSONObject("message");
                            JSONArray jsonArray = jsonObj2.getJSONArray("detail");
                            List<DtoForShow> details = getListByJSonArr(jsonArray);
                            JSONArray jsonArray2 = jsonObj2.getJSONArray("total");
                            List<DtoForShow> totals = getListByJSonArr(jsonArray2);
                            // Separate messages let handler and handler2 each rebuild one list.
                            Message msg = new Message();
                            msg.obj = details;
                            handler.sendMessage(msg);
                            Message msg2 = new Message();
                            msg2.obj = totals;
                            handler2.sendMessage(msg2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Maps one JSON row to a DtoForShow. Missing keys become "" or 0 through the helpers, so this
     * never returns null. Key names are matched exactly, including the capitalised "BatchNumber".
     */
    private DtoForShow getShowData(JSONObject obj) throws JSONException {
        DtoForShow dto = new DtoForShow();
        dto.setBatchNumber(getJsonString(obj, "BatchNumber"));
        dto.setCurCode(getJsonString(obj, "curCode"));
        dto.setBatchId(getJsonString(obj, "vaccineBatchId"));
        dto.setVaccineName(getJsonString(obj, "vaccineName"));
        dto.setAmount(getJsonLong(obj, "amount"));
        return dto;
    }

    /**
     * Adopts the detail list, records its size for the save check, and installs a new adapter
     * whose delete callback is this activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            upList = (List<DtoForShow>) msg.obj;
            listsize= upList.size();
            adapter1 = new MyAdapter(ScrapActivity.this, upList);
            adapter1.setDeleteCallback(ScrapActivity.this);
            blist.setAdapter(adapter1);
        }
    };
    /**
     * Same as handler, but for the totals list and MyAdapter2.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            totalList = (List<DtoForShow>) msg.obj;
            adapter2 = new MyAdapter2(ScrapActivity.this, totalList);
            adapter2.setDeleteCallback(ScrapActivity.this);
            blist2.setAdapter(adapter2);
        }
    };
    /**
     * Identity comparison matches because savedata passes the same string literal "OK". On
     * success, opens ZhuyeActivity without finishing this one.
     */
    Handler handler3 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj == "OK") {
                ToastCustom.getInstance(content).show("保存成功", 1000);
                Intent intent2 = new Intent(ScrapActivity.this, ZhuyeActivity.class);
                startActivity(intent2);
            }
        }
    };
    /**
     * Shows the server's error text. Status 301 also shows a prompt to log in again.
     */
    Handler handler4 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ToastCustom.getInstance(content).show((String) msg.obj, 1000);
            if (msg.arg1 == 301) {
                Toast.makeText(content, "系统出现错误，请退出从新登录", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shows the error message from a failed save.
     */
    Handler ha = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ToastCustom.getInstance(content).show((String) msg.obj, 1000);
        }
    };

    /**
     * Absent key gives ""; getString converts a present non-string value to its text.
     */
    private String getJsonString(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            return obj.getString(key);
        } else {
            return "";
        }
    }

    /**
     * Absent key gives 0; a present value that cannot be read as a number throws JSONException.
     */
    private long getJsonLong(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            return obj.getLong(key);
        } else {
            return 0l;
        }
    }

    /**
     * A null or empty array yields an empty ArrayList. Any element that is not an object throws
     * and aborts the whole parse.
     */
    private List<DtoForShow> getListByJSonArr(JSONArray jsonArray) throws Exception {
        List<DtoForShow> dtoList = new ArrayList<DtoForShow>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return dtoList;
        }
        DtoForShow dto;
        JSONObject obj;
        for (int i = 0; i < jsonArray.length(); i++) {
            obj = jsonArray.getJSONObject(i);
            dto = getShowData(obj);
            if (dto != null) {
                dtoList.add(dto);
            }
        }
        return dtoList;
    }

    /**
     * Negative positions clamp to 0, and the position must lie within upList. The server's reply
     * to the delete request rebuilds both adapters afterwards.
     */
    @Override
    public void deletePosition(int position) {
        int position2 = position;
        if (position2 < 0) {
            position2 = 0;
        }
        // The cast holds because upList always comes from getListByJSonArr, which builds an
        // ArrayList.
        adapter1.setData((ArrayList<DtoForShow>) upList);
        adapter1.notifyDataSetInvalidated();
        // Must run before the removal below, because getdelete reads the code at this position.
        getdelete(position2);
        upList.remove(position2);
        adapter2.notifyDataSetInvalidated();
    }

    /**
     * Deletes a whole batch from the totals list. Clamping and ordering follow deletePosition.
     */
    @Override
    public void deletePosition2(int position) {
        int position2 = position;
        if (position2 < 0) {
            position2 = 0;
        }
        adapter2.setData((ArrayList<DtoForShow>) totalList);
        adapter1.notifyDataSetInvalidated();
        // Reads batchId before the row is removed.
        getdeletezong(position2);
        totalList.remove(position2);
        adapter2.notifyDataSetInvalidated();
    }

    /**
     * Sends a delete request for the detail row's curCode through the same reply handling as
     * adding.
     */
    private void getdelete(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        String code = upList.get(pos).getCurCode();

        String path = ip + "dirVaccineScrapApp.action?curUserId=" + encodeParam(user) + "&scanId=" + encodeParam(scannid2) + "&curCode=" + encodeParam(code) + "&opType=del";
        getdata(path);
    }

    /**
     * Uses a different action, keyed by batchId with opType delVac; the reply still goes through
     * getdata and refreshes both lists.
     */
    private void getdeletezong(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        String batchId = totalList.get(pos).getBatchId();
        String path = ip + "delVaccineScanAction.action?curUserId=" + encodeParam(user) + "&scanId=" + encodeParam(scannid2) + "&batchId=" + encodeParam(batchId) + "&opType=delVac";
        getdata(path);
    }

    /**
     * Shows a dialog listing the two types. Choosing item 0 sets typecho to 1 and item 1 sets it
     * to 2, and the save button's label changes to match. Dismissing without a choice keeps the
     * previous type.
     */
    public void getDialogBuilder() {
        SharedPreferences sharedPreferences = content.getSharedPreferences("QDX", MODE_PRIVATE);
        LinearLayout layout2 = new LinearLayout(content);
        layout2.setOrientation(LinearLayout.VERTICAL);
        final TextView num = new TextView(content);
        final TextView zb = new TextView(content);
        final TextView zj = new TextView(content);

        final String[] listItems = {"报废", "损耗"};
        // These three views are added with no text, so they take no visible space above the list
        // items.
        layout2.addView(num);
        layout2.addView(zb);
        layout2.addView(zj);

        AlertDialog.Builder builder = new AlertDialog.Builder(content);
        builder.setTitle("参数设置");
        builder.setView(layout2);
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    bdybut.setText("确定报废");
                    typecho = 1;
                } else if (which == 1) {
                    bdybut.setText("确定损耗");
                    typecho = 2;
                }
            }
        });


        AlertDialog dialog = builder.show();
    }
}
