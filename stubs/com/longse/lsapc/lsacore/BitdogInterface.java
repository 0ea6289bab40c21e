// Stand-in for the maker's core library (com.longse.lsapc.lsacore), which no registry serves: a
// plain local version of its cloud platform and of the devices, reading the devices that exist
// from the classpath resource /devices.json (stubs/devices.json).
package com.longse.lsapc.lsacore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.longse.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's way to the platform (accounts, sign-in, devices) and to the devices themselves.
 * Accounts, login history, the current user and the LAN credentials the app uses per device are
 * kept in the app's SharedPreferences; there are no accounts until 2001 creates one.
 * <p>
 * {@link #exec} does the command at once and returns its outcome; with mode 1 it also posts the
 * outcome (a {@link Result}, or the command's event) on EventBus from a Handler on the main
 * looper, so subscribers get it after exec has returned. Mode 2 posts nothing.
 */
public class BitdogInterface {
    private static final int ERR_BAD_REQUEST = 10001;
    private static final int ERR_ACCOUNT_EXISTS = 10002;
    private static final int ERR_NO_ACCOUNT = 10003;
    private static final int ERR_WRONG_PASSWORD = 10004;
    private static final int ERR_NOT_SIGNED_IN = 10005;
    private static final int ERR_NO_DEVICE = 10006;
    private static final int ERR_NO_RECORD = 10007;
    private static final int ERR_NO_FILE = 10008;
    private static final int ERR_UNKNOWN_CMD = 10009;

    private static final BitdogInterface INSTANCE = new BitdogInterface();

    private final Map<String, Object> data = new HashMap<>();
    private Context context;
    private JSONArray devices;

    public static BitdogInterface getInstance() {
        return INSTANCE;
    }

    /** Starts the core for the app: its context, an empty in-memory session, the data file. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        data.clear();
        try (InputStream in = BitdogInterface.class.getResourceAsStream("/devices.json")) {
            devices = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("devices.json cannot be read", e);
        }
    }

    public Context getApplicationContext() {
        return context;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    /**
     * Runs r on the main looper. The app passes only mode 3 (main thread); r is always posted,
     * even from the main thread, so it runs after the caller's current work as the app expects.
     */
    public void post(Runnable r, int mode) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Opens a device for the player: true only when the LAN credentials the app uses for it are
     * the ones the device accepts.
     */
    public boolean openDevice(String deviceId) {
        JSONObject d = device("id", deviceId);
        if (d == null) return false;
        String[] used = credentials(d);
        return used[0].equals(d.optString("device_user")) && used[1].equals(d.optString("device_pwd"));
    }

    public Result exec(int cmd, String json, int mode) {
        List<Object> events = new ArrayList<>();
        Result result;
        try {
            result = run(cmd, json, events);
        } catch (JSONException e) {
            result = error(cmd, ERR_BAD_REQUEST, "Malformed request");
            events.add(result);
        }
        if (mode == 1 && !events.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Object event : events) {
                    EventBus.getDefault().post(event);
                }
            });
        }
        return result;
    }

    /** Does one command; adds what mode 1 posts to events. */
    private Result run(int cmd, String json, List<Object> events) throws JSONException {
        if (cmd == 2007) { // the body is the bare user id
            String account = accountOfUserId(json);
            Result r = account == null ? error(cmd, ERR_NO_ACCOUNT, "Unknown user") : ok(cmd, null);
            if (account != null) prefs().edit().putString("current", account).apply();
            events.add(r);
            return r;
        }
        JSONObject in = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        JSONObject accounts = stored("accounts");
        String current = prefs().getString("current", null);
        Result r;
        switch (cmd) {
            case 2072: // agreement query: the platform has an agreement of each type to show
                r = ok(cmd, in.getInt("agree_type"));
                break;
            case 2001: {
                String account = in.getString("account");
                if (accounts.has(account)) {
                    r = error(cmd, ERR_ACCOUNT_EXISTS, "This account is already registered");
                } else {
                    String userId = String.valueOf(10001 + accounts.length());
                    accounts.put(account, new JSONObject().put("password", in.getString("password")).put("user_id", userId));
                    store("accounts", accounts);
                    r = ok(cmd, null);
                }
                break;
            }
            case 2002: {
                JSONObject user = accounts.optJSONObject(in.getString("account"));
                if (user == null) {
                    r = error(cmd, ERR_NO_ACCOUNT, "This account does not exist");
                } else {
                    user.put("password", in.getString("password"));
                    store("accounts", accounts);
                    r = ok(cmd, null);
                }
                break;
            }
            case 2003: {
                String account = in.getString("account");
                String password = in.getString("password");
                JSONObject user = accounts.optJSONObject(account);
                if (user == null) {
                    r = error(cmd, ERR_NO_ACCOUNT, "This account does not exist");
                } else if (!password.equals(user.getString("password"))) {
                    r = error(cmd, ERR_WRONG_PASSWORD, "Wrong password");
                } else {
                    // save 1 keeps the password, 0 drops it; without save (auto login) the record
                    // keeps what it had.
                    String kept = !in.has("save") ? savedPassword(account) : in.getInt("save") == 1 ? password : "";
                    List<LoginRecord> records = history();
                    records.removeIf(record -> record.getAccount().equals(account));
                    records.add(0, new LoginRecord(account, kept));
                    saveHistory(records);
                    prefs().edit().putString("current", account).apply();
                    r = ok(cmd, null);
                    events.add(r);
                    events.add(ok(1003, 0)); // the platform login that follows every account login
                    return r;
                }
                break;
            }
            case 2005: { // synchronous, posts nothing
                if (current == null) return error(cmd, ERR_NOT_SIGNED_IN, "Not signed in");
                List<EqupInfo> list = new ArrayList<>();
                for (int i = 0; i < devices.length(); i++) {
                    list.add(toEqupInfo(devices.getJSONObject(i)));
                }
                return ok(cmd, list);
            }
            case 2014: {
                UserInfo info = current == null
                        ? new UserInfo(ERR_NOT_SIGNED_IN, cmd, "Not signed in", null)
                        : new UserInfo(0, cmd, current, accounts.getJSONObject(current).getString("user_id"));
                events.add(info);
                return new Result(cmd, info.getExecResultCode(), info.getObj());
            }
            case 2028: {
                List<LoginRecord> records = history();
                events.add(new LoginHistoryEvent(0, records));
                return ok(cmd, records);
            }
            case 2027:
                prefs().edit().remove("current").apply();
                r = ok(cmd, null);
                break;
            case 2070:
                data.clear();
                r = ok(cmd, null);
                break;
            case 1003: // platform login; it answers only when asked to (need_return 0)
                r = ok(cmd, 0);
                if (in.getInt("need_return") == 0) events.add(r);
                return r;
            case 2063: {
                String account = in.getString("account");
                List<LoginRecord> records = history();
                boolean found = records.removeIf(record -> record.getAccount().equals(account));
                saveHistory(records);
                r = found ? ok(cmd, null) : error(cmd, ERR_NO_RECORD, "No such login record");
                break;
            }
            case 2064: // devices found on the LAN need not be on the platform
                r = setCredentials(cmd, in.getString("device_id"), in.getString("account"), in.getString("password"));
                break;
            case 2036: {
                String id = in.getString("device_id");
                r = device("id", id) == null ? error(cmd, ERR_NO_DEVICE, "Unknown device")
                        : setCredentials(cmd, id, in.getString("local_user"), in.getString("local_pwd"));
                break;
            }
            case 2048: { // a direct device, found by its address
                JSONObject d = device("server", in.getString("old_url"));
                r = d == null || !d.optBoolean("direct") ? error(cmd, ERR_NO_DEVICE, "Unknown device")
                        : setCredentials(cmd, d.getString("id"), in.getString("user"), in.getString("password"));
                break;
            }
            case 2061: {
                File file = new File(in.getString("path"), in.getString("file_name"));
                r = file.delete() ? ok(cmd, null) : error(cmd, ERR_NO_FILE, "The file could not be deleted");
                break;
            }
            default:
                r = error(cmd, ERR_UNKNOWN_CMD, "Unknown command " + cmd);
                break;
        }
        events.add(r);
        return r;
    }

    private static Result ok(int cmd, Object obj) {
        return new Result(cmd, 0, obj);
    }

    private static Result error(int cmd, int code, String message) {
        return new Result(cmd, code, message);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("lsacore", Context.MODE_PRIVATE);
    }

    private JSONObject stored(String key) throws JSONException {
        return new JSONObject(prefs().getString(key, "{}"));
    }

    private void store(String key, JSONObject value) {
        prefs().edit().putString(key, value.toString()).apply();
    }

    /** The login history, newest first. */
    private List<LoginRecord> history() throws JSONException {
        JSONArray array = new JSONArray(prefs().getString("history", "[]"));
        List<LoginRecord> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            records.add(new LoginRecord(o.getString("account"), o.getString("password")));
        }
        return records;
    }

    private void saveHistory(List<LoginRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (LoginRecord record : records) {
            array.put(new JSONObject().put("account", record.getAccount()).put("password", record.getPassword()));
        }
        prefs().edit().putString("history", array.toString()).apply();
    }

    private String savedPassword(String account) throws JSONException {
        for (LoginRecord record : history()) {
            if (record.getAccount().equals(account)) return record.getPassword();
        }
        return "";
    }

    private String accountOfUserId(String userId) throws JSONException {
        JSONObject accounts = stored("accounts");
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            String account = it.next();
            if (accounts.getJSONObject(account).getString("user_id").equals(userId)) return account;
        }
        return null;
    }

    /** The data file's device whose field key equals value, or null. */
    private JSONObject device(String key, String value) {
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.optJSONObject(i);
            if (d.optString(key).equals(value)) return d;
        }
        return null;
    }

    private Result setCredentials(int cmd, String deviceId, String user, String password) throws JSONException {
        JSONObject lan = stored("lan");
        lan.put(deviceId, new JSONObject().put("user", user).put("pwd", password));
        store("lan", lan);
        return ok(cmd, null);
    }

    /** The LAN user and password the app uses for a device: its own, else the platform's. */
    private String[] credentials(JSONObject d) {
        JSONObject own;
        try {
            own = stored("lan").optJSONObject(d.optString("id"));
        } catch (JSONException e) {
            own = null;
        }
        return own != null ? new String[]{own.optString("user"), own.optString("pwd")}
                : new String[]{d.optString("lan_user"), d.optString("lan_pwd")};
    }

    private EqupInfo toEqupInfo(JSONObject d) throws JSONException {
        EqupInfo e = new EqupInfo();
        e.setEqupId(d.getString("id"));
        e.setDeviceName(d.getString("name"));
        e.setDeviceType(d.getString("type"));
        e.setDeviceDetatilType(d.getString("detail_type"));
        e.setDeviceConnectServer(d.getString("server"));
        e.setChannelSum(d.getInt("channels"));
        e.setIfOnLine(d.getString("online"));
        e.setDirect(d.optBoolean("direct"));
        String[] used = credentials(d);
        e.setLocalUser(used[0]);
        e.setLocalPwd(used[1]);
        return e;
    }
}
