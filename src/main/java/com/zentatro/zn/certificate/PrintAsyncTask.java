/*
 * Runs one print job off the main thread. It parses the page's JSON, connects to the printer by
 * address, fills the template's placeholders, and sends the text followed by the finishing
 * commands that the template's language needs. The result is one of three status strings.
 * onPostExecute, on the main thread, wraps that string in a key/value object and passes it to the
 * page's JavaScript method. The connection is made first, so a bad template name still connects
 * before it fails.
 */
package com.zentatro.zn.certificate;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zentatro.zn.baselibrary.bluetooth.BtConstants;
import com.zentatro.zn.baselibrary.bluetooth.BtManager;
import com.zentatro.zn.baselibrary.print.PrinterHelper;
import com.zentatro.zn.baselibrary.utils.JsonUtils;
import com.zentatro.zn.baselibrary.utils.ResourcesUtils;
import com.zentatro.zn.baselibrary.webview.AgentWebManager;
import com.zentatro.zn.certificate.common.Constants;
import com.zentatro.zn.certificate.common.JSFlagEnum;
import com.zentatro.zn.certificate.common.PrintTemp;
import com.zentatro.zn.certificate.entity.JSMethodParam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * description 连接打印机，按模版填入合格证内容并打印，结果回传页面
 * <p>
 * 参数为页面传来的json：{"address","temp","count","data":{"name","weight","producer","phone","origin","date","code"}}
 */

public class PrintAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "===" + PrintAsyncTask.class.getSimpleName() + "::";
    private static final String PRINT_SUCCESS = "打印成功";
    private static final String PRINT_FAIL = "打印失败";

    private final BtManager mBtManager;
    private final AgentWebManager mAgentWebManager;

    public PrintAsyncTask(BtManager btManager, AgentWebManager agentWebManager) {
        this.mBtManager = btManager;
        this.mAgentWebManager = agentWebManager;
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject content = JsonUtils.jsonToObj(params[0], JSONObject.class);
        try {
            // A false return and an exception both become the connect-failure status, so the page
            // sees the same outcome for either.
            if (!mBtManager.connectBt(content.getString("address"))) return BtConstants.CONNECT_FAIL;
        } catch (Exception e) {
            Log.e(TAG, "==连接打印机失败==", e);
            return BtConstants.CONNECT_FAIL;
        }
        try {
            String temp = content.getString("temp");
            int count = content.getIntValue("count");
            // {count} is substituted before the data, so a data value that contains "{count}"
            // stays literal, and placeholders with no matching key are left in the text.
            String text = readTemplate(PrintTemp.instance().get(temp)).replace("{count}", String.valueOf(count));
            JSONObject data = content.getJSONObject("data");
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // A null value is written as the text "null".
                    text = text.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                }
            }
            boolean sent = PrinterHelper.printText(text) == 1;
            // Templates whose name contains CPCL end with the form and print commands; any other
            // name goes to the TSPL print step, which is given the copy count. Each step runs only
            // if the previous one returned 1.
            if (temp.contains("CPCL")) {
                sent = sent && PrinterHelper.form() == 1 && PrinterHelper.print() == 1;
            } else {
                sent = sent && PrinterHelper.printTSPL(count) == 1;
            }
            return sent ? PRINT_SUCCESS : PRINT_FAIL;
        } catch (Exception e) {
            Log.e(TAG, "==打印失败==", e);
            return PRINT_FAIL;
        }
    }

    //模版逐行读取，行尾统一为打印机指令要求的\r\n
    private String readTemplate(String fileName) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ResourcesUtils.getAssets(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, ends in \r\n whatever line ending the file
                // used; an empty file gives an empty string.
                sb.append(line).append("\r\n");
            }
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        mAgentWebManager.addJavaToJs(Constants.JS_METHOD_NAME, JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.PRINT.getKey(), result)));
    }
}
