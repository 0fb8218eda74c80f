/*
 * Receives JSON commands from a paired wearable on "/path_parent" and dispatches each one, by its
 * "paramater" value, to a method that runs a PostMessageTask request on a worker thread. When the
 * request ends, the service builds a JSON reply from values St_Setting has stored and sends it to
 * every connected node on "/path". Each request method follows one pattern: a Handler bound to the
 * calling thread, a thread that executes and awaits the task, then a posted block that reads
 * task.get() and picks the reply. Some calls chain: auth leads to history and then the sendgetAuth
 * reply, and member lookup leads to history detail. A bare "CallBackFlg" message triggers a
 * registration-state reply through sendMessage, which is preceded by a family auth when a family
 * ID is stored.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a WearableListenerService it has onMessageReceived called for incoming messages, while
 * replies go out through GoogleApiClient instances that the service builds itself.
 */
public class WearableService extends WearableListenerService {

    /**
     * The handshake's client, used by sendMessage. Each handshake or getAuthFamly call replaces
     * it with a fresh client; sendAsync builds its own.
     */
    private  GoogleApiClient client;
    /**
     * Used only by the log call in getAuthFamly's failure branch.
     */
    private static final String TAG = "#deb";
    Integer per_page = 30;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Holds the decoded payload outside the try block, so the "CallBackFlg" check below can
        // still test the raw text after JSON parsing fails.
        String recibi;

        // Messages on any other path are ignored entirely.
        String START_ACTIVITY_PATH = "/path_parent";
        if (START_ACTIVITY_PATH.equals(messageEvent.getPath())) {
            // new String(byte[]) decodes with the platform default charset, whereas replies from
            // sendAsync are encoded explicitly as UTF-8.
            recibi = new String(messageEvent.getData());
            try{
            // A payload that is not a JSON object, such as the bare text "CallBackFlg", throws
            // here. The JSONException is swallowed, so control falls through to the check after
            // the try block.
            JSONObject json_parent = new JSONObject(recibi);
            JSONObject API     = json_parent.getJSONObject("API");
            // Every matched branch returns, so a recognised command never reaches the
            // "CallBackFlg" test. If a field that a branch reads is missing, getString throws and
            // the command is dropped with no reply; an unknown value simply falls through.
            String paramater = API.getString("paramater");
            if (paramater.equals("NoticeList"))
            {
                // Starts the chain getAuth, then getHistory, then a reply built by sendgetAuth.
                // The wearable's companycode and Sv_name are used only for the auth request.
                getAuth(getApplication(), API.getString("companycode"), API.getString("Sv_name"));
                return;
            }
            if (paramater.equals("History_Deteal"))
            {
                // Starts the chain getMember, then getHistoryDeteal, then a reply built by
                // sendgetDeteal. history_id and sendmail_kbn go into the detail request's
                // parameter JSON.
                getMember(API.getString("history_id"), API.getString("sendmail_kbn"), getApplication());
                return;
            }
            if (paramater.equals("FimilyBBSList"))
            {
                // The sort value is fixed at "9", and the wearable's member_id is passed as
                // member_family_id, alongside its page and maxpage strings.
                getFamilyBoard(getApplication(), API.getString("companycode"), API.getString("member_id"), "9", API.getString("page"), API.getString("maxpage"), 0, true);
                return;
            }
            if (paramater.equals("postFamilyBoard"))
            {
                // The wearable's stBody string is forwarded unchanged as the whole request body.
                postFamilyBoard(API.getString("stBody"),getApplicationContext());
                return;
            }
            if (paramater.equals("Anpi_GPS"))
            {
                // The wearable's "number" value is passed as stjoin, the last argument of the
                // location request.
                getGPS(API.getString("lat"), API.getString("lng"),API.getString("number"), getApplicationContext());
                return;
            }
            if (paramater.equals("postReference"))
            {
                postReference(API.getString("body"), getApplicationContext());
                return;
            }
            if (paramater.equals("pushMember"))
            {
                // The tokens string becomes the request body of Member/putMember.
                pushMember(getApplicationContext(), API.getString("tokens"));
                return;
            }
            if (paramater.equals("pushFamily"))
            {
                // The tokens string becomes the request body of Family/putFamily.
                pushFamily(getApplicationContext(), API.getString("tokens"));
                return;
            }
            }catch (JSONException e ){
            }
            // Reached only when the payload was not valid JSON, lacked the "API" or "paramater"
            // fields, or named a command that matches no branch.
            if (recibi.equals("CallBackFlg")) {
                // A non-empty familyID value means family mode. sendMessage reads the same value
                // with FirstLoadfunc, while sendgetAuth uses Loadfunc.
                String stfamily_mode = St_Setting.FirstLoadfunc("familyID", getApplication());
                if (stfamily_mode.length() != 0) {
                    // In family mode the service re-authenticates first, and getAuthFamly calls
                    // sendMessage once the request ends, whatever its outcome.
                    getAuthFamly(getApplication(), St_Setting.Loadfunc("CompanyCode", getApplication()), St_Setting.Loadfunc("Sv_name", getApplication()));
                } else {
                    // The client is stored in the field before the query, because sendMessage
                    // reads that field on its own thread and needs this connected client.
                    client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
                    client.connect();
                    // The node list in the callback is never inspected; completing the query only
                    // triggers sendMessage, which queries the nodes again itself.
                    Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            // The raw ResultCallback overload casts the result and delegates to
                            // the typed overload below.
                            onResult((NodeApi.GetConnectedNodesResult) result);
                        }

                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            sendMessage();
                        }
                    });
                }
            }
        }
    }
    /**
     * Builds a registration-state JSON payload and sends it to each connected node through the
     * client field, so that field must already be assigned and connecting. The work runs on a new
     * thread because the await calls block.
     */
    private void sendMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message="";
                JSONObject HanFamiry_List = new JSONObject();
                String stfamily_mode="";
                try {
                    // If reading familyID fails, the empty default keeps the code on the member or
                    // unregistered path.
                    stfamily_mode = St_Setting.FirstLoadfunc("familyID", getApplication());
                }catch (Exception e){
                }
                try {
                    // Three payload shapes result. Family mode carries the family fields plus an
                    // Sv_name derived from baseurl, member mode carries the stored member fields,
                    // and with neither stored the payload has Regst_on "0" and Res "-1".
                    if (stfamily_mode.length() != 0) {
                        try {
                            // The family branch reads the lowercase "companycode" key, while the
                            // member branch below reads "CompanyCode".
                            HanFamiry_List.put("family_id", St_Setting.Loadfunc("family_id", getApplication()));
                            HanFamiry_List.put("member_id", St_Setting.Loadfunc("member_id", getApplication()));
                            HanFamiry_List.put("companycode",  St_Setting.Loadfunc("companycode", getApplication()));
                            String url= St_Setting.Loadfunc("baseurl", getApplication());
                            HanFamiry_List.put("baseurl",url);
                            String[] urlsubdomain=url.split(Pattern.quote("/"));
                            String[] urlsubdomain2=urlsubdomain[2].split(Pattern.quote("."));
                            String subdomain=urlsubdomain2[0];
                            HanFamiry_List.put("Sv_name",subdomain);
                            HanFamiry_List.put("Regst_on", "1");
                            // The server string comes from the app's SERVER resource, and its
                            // CharSequence is cast to String.
                            HanFamiry_List.put("API", (String) getApplication().getResources().getText(R.string.SERVER));
                            HanFamiry_List.put("Res","1");
                        }catch(JSONException e){
                            e.printStackTrace();
                            HanFamiry_List.put("family_id", "");
                            HanFamiry_List.put("member_id", "");
                            HanFamiry_List.put("baseurl", "");
                            HanFamiry_List.put("Regst_on", "0");
                            HanFamiry_List.put("API", "");
                            HanFamiry_List.put("Res","-1");
                        }
                    }else {
                        // Member mode applies when no family ID is stored but a member_id is.
                        String stMemberManege = St_Setting.Loadfunc("member_id", getApplication());
                        if (stMemberManege.length() != 0){
                            try{
                                HanFamiry_List.put("member_id", stMemberManege);
                                HanFamiry_List.put("companycode",  St_Setting.Loadfunc("CompanyCode", getApplication()));
                                HanFamiry_List.put("Sv_name", St_Setting.Loadfunc("Sv_name", getApplication()));
                                HanFamiry_List.put("API", (String) getApplication().getResources().getText(R.string.SERVER));
                                HanFamiry_List.put("Regst_on", "1");
                                HanFamiry_List.put("Res","1");
                            }catch(JSONException e){
                                e.printStackTrace();
                                HanFamiry_List.put("member_id", "");
                                HanFamiry_List.put("companycode", "");
                                HanFamiry_List.put("Sv_name", "");
                                HanFamiry_List.put("API", "");
                                HanFamiry_List.put("Regst_on", "0");
                                HanFamiry_List.put("Res","-1");
                            }
                        }else {
                            HanFamiry_List.put("member_id", "");
                            HanFamiry_List.put("companycode", "");
                            HanFamiry_List.put("Sv_name", "");
                            HanFamiry_List.put("API", "");
                            HanFamiry_List.put("Regst_on", "0");
                            HanFamiry_List.put("Res","-1");
                        }
                    }
                }catch (Exception e){

                }

                message = HanFamiry_List.toString().trim();

                // Blocks this worker thread until the node query completes, then sends the payload
                // to each node and ignores every send result. With no nodes connected, nothing is
                // sent.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            client, node.getId(), "/path", message.getBytes()).await();
                }
            }
        }).start();
    }

    /**
     * Starts the auth request and, whatever its outcome, chains to getHistory for the stored
     * company and member. The request is sent and awaited on a worker thread; the Handler is
     * bound to the calling thread's looper, so the posted block runs on that thread only after
     * this method returns. The flag returned is therefore the initial true; the same holds for
     * every request method below.
     */
    public  Boolean getAuth(final Context con,final String CompanyCode,final String SV_Code)
    {
        // A one-element array lets the posted inner class write the flag, since captured locals
        // must be final.
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        // A Handler made with no arguments binds to the calling thread's Looper and throws if that
        // thread has none. The reply work posted to it runs on that thread.
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // The arguments are the endpoint URL, the fixed value "0", the hash, the OS name,
                // and the caller's company code and server name, in that order.
                task.execute(task.API_URL()+"Negotiate/getAuth","0",stHash,"Android",CompanyCode,SV_Code);
                // The task is awaited before the block is posted, so task.get() in that block
                // reads a request that has already run.
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            // A negative result counts as failure, but both branches call
                            // getHistory with the same arguments; only the flag differs.
                            if(task.get()<0){
                                // Uses the lowercase companycode and member_id values stored in
                                // St_Setting, not the CompanyCode argument passed into this
                                // method.
                                getHistory(getApplication(), St_Setting.Loadfunc("companycode", getApplication()), St_Setting.Loadfunc("member_id", getApplication()));
                                bflg[0] =false;
                            }else{
                                getHistory(getApplication(), St_Setting.Loadfunc("companycode", getApplication()), St_Setting.Loadfunc("member_id", getApplication()));
                                bflg[0] =true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }

    /**
     * Requests the stored member's history, then replies to the wearable with sendgetAuth's
     * payload, which combines the auth state with the history list St_Setting holds, whatever the
     * request's outcome.
     */
    public  Boolean getHistory(final Context con,final String CompanyCode,final String member_id)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // The company and member are followed by the fixed values "9", "1" and "10",
                // passed exactly as the other positional arguments.
                task.execute(task.API_URL()+"History/getHistory","10",stHash,"Android",CompanyCode,"9",member_id,"1","10");
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                // sendgetAuth is built only after the request has finished, so it
                                // reads whatever St_Setting holds at that point.
                                sendAsync(sendgetAuth());
                                bflg[0] =false;
                            }else{
                                sendAsync(sendgetAuth());
                                bflg[0] =true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }

    /**
     * Looks up the stored member, then requests the history detail for the given history_id and
     * sendmail_kbn. The detail request goes out whatever the outcome of the member lookup.
     */
    public  boolean getMember(final String history_id,final String sendmail_kbn,final Context con)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler lHandler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // The company and member are read from St_Setting on the worker thread, at the
                // moment the request is made.
                task.execute(task.API_URL()+"Member/getMember","12",stHash,"Android",St_Setting.Loadfunc("companycode", con),St_Setting.Loadfunc("member_id", con));
                task.await();
                lHandler.post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                bflg[0]=false;
                                // If building the parameter JSON fails, getHisttoryDetealParam
                                // returns "", and that empty string is posted as the detail
                                // request's body.
                                getHistoryDeteal( getHisttoryDetealParam(history_id, sendmail_kbn,getApplication()),getApplication());
                            }else{
                                bflg[0]=true;
                                getHistoryDeteal( getHisttoryDetealParam(history_id,sendmail_kbn,getApplication()),getApplication());
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }

    /**
     * Posts a prebuilt JSON string as the request's only payload, with the hash already inside
     * that string, then replies with sendgetDeteal's payload whatever the outcome.
     */
    public  Boolean getHistoryDeteal(final String stHistoryDeteal,final Context con)
    {
        final Boolean[] bflg = {true};
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // The value "23" and the JSON string are the only arguments after the URL; no hash
                // or OS name is added here.
                task.execute(task.API_URL()+"HistoryDetail/getHistoryDetail","23",stHistoryDeteal);
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                sendAsync(sendgetDeteal());
                                bflg[0]=false;
                            }else{
                                sendAsync(sendgetDeteal());
                                bflg[0]=true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }
    /**
     * Sends the same auth request as getAuth, then replaces the client field with a fresh client,
     * connects it, and calls sendMessage once its node query completes. Both outcomes do this;
     * only the flag differs.
     */
    public  Boolean getAuthFamly(final Context con,final String CompanyCode,final String SV_Code)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL()+"Negotiate/getAuth","0",stHash,"Android",CompanyCode,SV_Code);
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                //接続するとこから頑張る
                                Log.d(TAG, "onMessageReceived: ");
                                // The new client must be in the field before sendMessage runs,
                                // because sendMessage reads the field on its own thread.
                                client = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API).build();
                                client.disconnect();
                                client.connect();
                                Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback() {
                                    @Override
                                    public void onResult(Result result) {
                                        onResult((NodeApi.GetConnectedNodesResult) result);
                                    }

                                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                        sendMessage();
                                    }
                                });
                                bflg[0] =false;
                            }else{
                                // This success path does the same reconnect and reply as the
                                // failure path above.
                                client = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API).build();
                                client.disconnect();
                                client.connect();
                                Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback() {
                                    @Override
                                    public void onResult(Result result) {
                                        onResult((NodeApi.GetConnectedNodesResult) result);
                                    }

                                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                        sendMessage();
                                    }
                                });
                                bflg[0] =true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];

    }
    /**
     * Requests a page of the family board and replies with sendgFamilyBoard's payload. On failure
     * the stored list is removed first, so the reply is not built from a list stored by an earlier
     * request.
     */
    public  Boolean getFamilyBoard(final Context con,final String CompanyCode,final String member_family_id,final String stSort,final String stPage,final String stMaxCol, final int iPageCate,final  Boolean bScrollFlg)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // The arguments follow the order the request expects: company, sort, member or
                // family id, page, then max count.
                task.execute(task.API_URL() + "FamilyBoard/getFamilyBoard", "31", stHash, "Android", CompanyCode, stSort, member_family_id, stPage, stMaxCol);
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                St_Setting.Removefunc("Anpi_FamilyBoard_List", getApplicationContext());
                                // Both outcomes pass "1" as the return code; the difference lies
                                // only in whether the stored list was removed.
                                sendAsync(sendgFamilyBoard("1"));
                                bflg[0] =false;
                            }else{
                                sendAsync(sendgFamilyBoard("1"));
                                bflg[0] =true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }



    /**
     * Builds the auth reply {"getAuth": {...}, "HistoryList": ...}. Unlike sendMessage, the family
     * test uses Loadfunc, and the member shape carries companycode, baseurl, version, map_flg and
     * english_flg instead of member_id and Sv_name.
     */
    private  String sendgetAuth()
    {
        JSONObject getAuth = new JSONObject();
        try {
            String stfamily_mode = St_Setting.Loadfunc("familyID", getApplication());
            if (stfamily_mode.length() != 0) {
                try {
                    getAuth.put("family_id", St_Setting.Loadfunc("family_id", getApplication()));
                    getAuth.put("member_id", St_Setting.Loadfunc("member_id", getApplication()));
                    // The family branch here reads "CompanyCode", whereas sendMessage's family
                    // branch reads "companycode".
                    getAuth.put("companycode", St_Setting.Loadfunc("CompanyCode", getApplication()));
                    getAuth.put("Sv_name", St_Setting.Loadfunc("Sv_name", getApplication()));
                    getAuth.put("baseurl", St_Setting.Loadfunc("baseurl", getApplication()));
                    getAuth.put("Regst_on", "1");
                    getAuth.put("API", (String) getApplication().getResources().getText(R.string.SERVER));
                    getAuth.put("Res","1");
                }catch(JSONException e){
                    e.printStackTrace();
                    getAuth.put("family_id", "");
                    getAuth.put("member_id", "");
                    getAuth.put("companycode", "");
                    getAuth.put("Sv_name", "");
                    getAuth.put("baseurl", "");
                    // The family fallback keeps Regst_on at "1" even though Res is set to "-1".
                    getAuth.put("Regst_on", "1");
                    getAuth.put("API", "");
                    getAuth.put("Res","-1");
                }
            }else {
                String stMemberManege = St_Setting.Loadfunc("member_id", getApplication());
                if (stMemberManege.length() != 0){
                    try{
                        getAuth.put("companycode", St_Setting.Loadfunc("companycode", getApplication()));
                        getAuth.put("baseurl",  St_Setting.Loadfunc("baseurl", getApplication()));
                        getAuth.put("version", St_Setting.Loadfunc("version", getApplication()));
                        getAuth.put("map_flg", St_Setting.Loadfunc("map_flg", getApplication()));
                        getAuth.put("english_flg", St_Setting.Loadfunc("english_flg", getApplication()));
                        getAuth.put("Res","1");
                    }catch(JSONException e){
                        e.printStackTrace();
                        getAuth.put("companycode", "");
                        getAuth.put("baseurl", "");
                        getAuth.put("version", "");
                        getAuth.put("map_flg", "");
                        getAuth.put("english_flg", "");
                        getAuth.put("Res","-1");
                    }
                }else {
                    // The unregistered shape adds "parameter": "API" along with empty fields and
                    // Res "-1".
                    getAuth.put("parameter", "API");
                    getAuth.put("companycode", "");
                    getAuth.put("baseurl", "");
                    getAuth.put("version", "");
                    getAuth.put("map_flg", "");
                    getAuth.put("english_flg", "");
                    getAuth.put("Res", "-1");
                }
            }
            JSONObject sendMessageList = new JSONObject();
            sendMessageList.put("getAuth",getAuth);
            // The history list comes from St_Setting.HisttoryList and is attached beside the auth
            // object.
            sendMessageList.put("HistoryList", St_Setting.HisttoryList(getApplicationContext()));
            return sendMessageList.toString().trim();
        }catch (Exception e){
            try {
                getAuth.put("parameter", "API");
                getAuth.put("companycode", "");
                getAuth.put("baseurl", "");
                getAuth.put("version", "");
                getAuth.put("map_flg", "");
                getAuth.put("english_flg", "");
                getAuth.put("Res", "-1");
            }catch(JSONException jn){

            }
            return "";
        }
    }




    /**
     * Wraps the stored detail, members and sections strings under "getHistoryList", with Res "1"
     * when every put succeeds.
     */
    private  String sendgetDeteal()
    {
        JSONObject  memberList = new JSONObject();
        try {
            String historyDetailData = St_Setting.Loadfunc("getHistoryDetail_List", getApplication());
            String Members = St_Setting.Loadfunc("Members", getApplication());
            String Sections = St_Setting.Loadfunc("Sections", getApplication());
            try {
                // Each value is a stored string and is put as a string, so the wearable receives
                // the stored text as string values rather than as nested JSON objects.
                memberList.put("getHistoryDetail_List", historyDetailData);
                memberList.put("Members", Members);
                memberList.put("Sections", Sections);
                memberList.put("Res","1");
            } catch (JSONException e) {
                e.printStackTrace();
                memberList.put("API", "");
                memberList.put("Res","-1");
            }
            JSONObject sendHistoryList = new JSONObject();
            sendHistoryList.put("getHistoryList", memberList);
            return (sendHistoryList.toString().trim());
        }catch (Exception e){
            try {
                memberList.put("parameter", "API");
                memberList.put("companycode", "");
                memberList.put("baseurl", "");
                memberList.put("version", "");
                memberList.put("map_flg", "");
                memberList.put("english_flg", "");
                memberList.put("Res", "-1");
            }catch(JSONException jn){

            }
            return "";
        }
    }


    /**
     * Builds the family board reply from the stored list's "maxpage" and the list from
     * St_Setting.FmilyBordList, tagged with errFlg as return_code.
     */
    private  String sendgFamilyBoard(String errFlg)
    {
        try {
            JSONObject  FamilyBoardList = new JSONObject();
            // Parsing the stored list throws if it is absent or not a JSON object, and a missing
            // "maxpage" key throws too; either case leads to the fallback below.
            JSONObject stMoreFl = new JSONObject(St_Setting.Loadfunc("Anpi_FamilyBoard_List", getApplicationContext()));
            FamilyBoardList.put("return_code", errFlg);
            FamilyBoardList.put("FamilyBoard", St_Setting.FmilyBordList(getApplicationContext()));
            FamilyBoardList.put("maxpage", stMoreFl.getString("maxpage"));
            return FamilyBoardList.toString().trim();
        }catch (Exception e){
            try {
                JSONObject  FamilyBoardList = new JSONObject();
                // The fallback always uses return_code "1", an empty board and maxpage "0",
                // whatever errFlg was passed in.
                FamilyBoardList.put("return_code", "1");
                FamilyBoardList.put("FamilyBoard", "");
                FamilyBoardList.put("maxpage", "0");
                return FamilyBoardList.toString().trim();
            }catch (Exception n){
                return "";
            }
        }
    }

    /**
     * Produces {"return_code": errFlg}; postFamilyBoard passes "-2" on failure and "2" on success.
     */
    private  String SendpostFamilyBoard(String errFlg)
    {
        String message="";

        try {
            JSONObject  FamilyBoardList = new JSONObject();
            FamilyBoardList.put("return_code", errFlg);
            message = FamilyBoardList.toString().trim();
            return message;
        }catch (Exception e){
            // On error the message is logged through SdLog and "" is returned.
            SdLog.put("#debエラー: " +  e.getMessage());
        }
        return "";
    }




    /**
     * Posts a family board entry and replies with only a return code, "-2" or "2".
     */
    public  Boolean postFamilyBoard(final String stBody,final Context con)
    {
        final Boolean[] bflg = {true};
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // stBody is the entire request content; this method adds no hash.
                task.execute(task.API_URL() + "FamilyBoard/postFamilyBoard", "33",stBody);
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                sendAsync(SendpostFamilyBoard("-2"));
                                bflg[0] =false;
                            }else{
                                sendAsync(SendpostFamilyBoard("2"));
                                bflg[0] =true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }

    /**
     * Builds the JSON body for the history detail request from the stored company, member and
     * section values plus the given history id and kbn.
     */
    private  String getHisttoryDetealParam(String stHistoryID,String kbn,Context con)
    {
        String jsonString="";
        String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        try {
            JSONObject jObject_parameter = new JSONObject();
            jObject_parameter.put("apikey",stHash);
            jObject_parameter.put("os","Android");
            jObject_parameter.put("companycode", St_Setting.Loadfunc("companycode", con));
            jObject_parameter.put("member_id", St_Setting.Loadfunc("member_id", con));
            // section_id is read from the stored "Sections" data through JsonfuncLSecPosLoad.
            jObject_parameter.put("section_id", St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con));
            jObject_parameter.put("history_id", stHistoryID);
            jObject_parameter.put("sendmail_kbn", kbn);
            // toString(2) pretty-prints with two-space indentation. If any put fails before this
            // point, the method returns "".
            jsonString= jObject_parameter.toString(2);
        } catch (JSONException e) {
            SdLog.put("Json Error:");
            e.printStackTrace();
        }
        return  jsonString;
    }

    /**
     * Posts the given string as the reference request body, then replies with sendGps's payload,
     * which carries location fields from the stored getLocation_List.
     */
    public  boolean postReference(final String stParamater,final Context con)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler lHandler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The worker waits 10 ms before building the task; an interruption only ends
                    // that wait early.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                }
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL()+"Reference/postReference","25",stParamater);
                task.await();
                lHandler.post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                bflg[0] =false;
                                sendAsync(sendGps("-2"));
                            }else{
                                bflg[0] =true;
                                // Success uses return code "2", while getGPS uses "1" for its own
                                // success.
                                sendAsync(sendGps("2"));
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }
    /**
     * Requests a location lookup for the given coordinates, then replies with the stored location
     * fields tagged "-2" on failure or "1" on success.
     */
    public  boolean getGPS(final String stLat,final String stLng,final String stjoin,final Context con)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler lHandler = new Handler();
        new Thread(new Runnable() {
            public void run() {

                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // The arguments after the OS name are the stored company, then lat, lng and
                // stjoin.
                task.execute(task.API_URL()+"Location/getLocation","24",stHash,"Android", St_Setting.Loadfunc("companycode", con),stLat,stLng,stjoin);
                task.await();
                lHandler.post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                bflg[0] =false;
                                sendAsync(sendGps("-2"));
                            }else{
                                bflg[0] =true;
                                sendAsync(sendGps("1"));
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }

    /**
     * Builds the location reply from the stored getLocation_List, using errFlg as return_code.
     */
    private  String sendGps(String errFlg)
    {
        String message="";

        try {
            JSONObject  gpsList = new JSONObject();
            JSONObject gpsRes = new JSONObject(St_Setting.Loadfunc("getLocation_List", getApplicationContext()));
            gpsList.put("return_code", errFlg);
            String gpsAddress_pref = gpsRes.getString("location_pref");
            String gpsAddress_city = gpsRes.getString("location_city");
            String gpsAddress_town = gpsRes.getString("location_town");
            // The three parts are joined with no separator; for example, pref "A", city "B" and
            // town "C" give "ABC".
            String locations   = gpsAddress_pref + gpsAddress_city + gpsAddress_town;
            gpsList.put("locations", locations);
            gpsList.put("location_pref", gpsAddress_pref);
            gpsList.put("location_city", gpsAddress_city);
            gpsList.put("location_town", gpsAddress_town);
            message = gpsList.toString().trim();
            return message;
        }catch (Exception e){
            try {
                JSONObject  gpsList = new JSONObject();
                gpsList.put("return_code", errFlg);
                gpsList.put("locations", "");
                gpsList.put("location_pref", "");
                gpsList.put("location_city", "");
                gpsList.put("location_town", "");
                message = gpsList.toString().trim();
                return message;
            }catch (Exception n){
                return "";
            }
        }
    }


    /**
     * Sends member tokens to Member/putMember. On failure it replies Res "-10" and removes the
     * stored tokens; on success it replies Res "10".
     */
    public  Boolean pushMember(final Context con,final String stData)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL()+"Member/putMember","40",stData);
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if(task.get() < 0){
                                // The reply is queued before the stored tokens are removed, and
                                // both steps happen on the handler's thread.
                                sendAsync(SendpostTokens("-10"));
                                St_Setting.Removefunc("tokens", con);
                                bflg[0] =false;
                            }else{
                                sendAsync(SendpostTokens("10"));
                                bflg[0] =true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }

    /**
     * Produces {"Res": errFlg}, the reply shape used by pushMember.
     */
    private  String SendpostTokens(String errFlg)
    {
        String message="";

        try {
            JSONObject  FamilyBoardList = new JSONObject();
            FamilyBoardList.put("Res", errFlg);
            message = FamilyBoardList.toString().trim();
            return message;
        }catch (Exception e){
            SdLog.put("#debエラー: " +  e.getMessage());
        }
        return "";
    }

    /**
     * Sends family tokens to Family/putFamily. Unlike pushMember, its reply goes through sendGps,
     * so it carries return_code "-11" or "11" plus the stored location fields instead of a Res
     * key.
     */
    public  Boolean pushFamily(final Context con,final String stData)
    {
        final Boolean[] bflg = {true};
        final String stHash=St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler[] lHandler = {new Handler()};
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "Family/putFamily", "40", stData);
                task.await();
                lHandler[0].post(new Runnable() {
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            if (task.get() < 0) {
                                sendAsync(sendGps("-11"));
                                // As in pushMember, the stored tokens are removed only when the
                                // request fails.
                                St_Setting.Removefunc("tokens", con);
                                bflg[0] = false;
                            } else {
                                sendAsync(sendGps("11"));
                                bflg[0] = true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return bflg[0];
    }
    /**
     * Builds a client of its own for every call, which only this call's AsyncTask uses and
     * disconnects. A null input sends nothing, while an empty string still goes out as a
     * zero-length message to each node.
     */
    public void sendAsync(String stInput)
    {
            // This local client shadows the field, so replies sent here never touch the client
            // that sendMessage uses.
            final GoogleApiClient client = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(Wearable.API)
                    .build();
            client.disconnect();
            if(stInput == null){
                client.disconnect();
                return;
            }
            // connect() returns at once, and the node query in the background task is made on this
            // same client.
            client.connect();
        // execute() runs on AsyncTask's default serial executor, so replies from successive calls
        // go out one after another.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                final String stSetInput = params[0];
                byte[] txt;
                try {
                    // The payload is encoded as UTF-8 here, while sendMessage uses getBytes() with
                    // the platform default charset.
                    txt =stSetInput.getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }

                // Blocks the background thread until the node query completes; with no nodes
                // connected, nothing is sent.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
                for (Node node : nodes.getNodes()) {
                    // Each send's result callback is empty, so delivery failures go unreported.
                    Wearable.MessageApi.sendMessage(
                            client, node.getId(), "/path", txt).setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                }
                            }
                    );
                }
                // The client is disconnected once every send has been queued.
                client.disconnect();

                return null;
            }
        }.execute(stInput);

    }

}
