/*
 * Static accessors that keep app state in SharedPreferences through PrefsHelper, mostly in the
 * "app.pref" file and a few entries in separate files. Each getter reads preferences again on
 * every call, so a value written by one setter is seen at once by the matching getter. Login data
 * comes in through saveLoginResponse, which stores the token, the account name and the whole
 * response as JSON; getLoginResponse, getMemberBean and getSubscribeMemberBean rebuild objects
 * from that JSON with GsonUtil. The login and membership methods are synchronized on the class, so
 * a multi-step call such as clearUserData does not interleave with the others. Enum settings are
 * stored as fixed strings and mapped back with a default.
 */
package com.briribex.pdfreader.utils.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.utils.AppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.util.GsonUtil;

public class AppPrefs {

    private static final AppHelper cache = AppHelper.create(MyApplication.getAppContext());

    /**
     * Each first-open flag defaults to true when its key has never been written, and stays false
     * after the matching clear method runs once.
     */
    public static boolean isFirstOpen() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_OPEN", true);
    }

    public static void clearFirstOpen() {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_OPEN", false);
    }

    public static boolean isFirstScanOpen() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_SCAN_OPEN", true);
    }

    public static void clearFirstScanOpen() {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_SCAN_OPEN", false);
    }

    public static boolean isFirstConverterOpen() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_CONVERTER_OPEN", true);
    }

    public static void clearFirstConverterOpen() {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_CONVERTER_OPEN", false);
    }

    public static boolean isFirstSplitOpen() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_SPLIT_OPEN", true);
    }

    public static void clearFirstSplitOpen() {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_SPLIT_OPEN", false);
    }

    public static void clearFirstMergeOpen() {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_MERGE_OPEN", false);
    }

    public static boolean isFirstMergeOpen() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "PREF_FIRST_MERGE_OPEN", true);
    }

    /**
     * Maps an unset key, which reads as 0, and any negative value to -1, so callers test one
     * sentinel; for example, a stored 0 or -5 both come back as -1.
     */
    public static long readLong(Context context, String key) {
        long l = PrefsHelper.getInstance().getLong2(MyApplication.getAppContext(), "app.pref", key);
        if (l <= 0) {
            return -1;
        }
        return l;
    }

    /**
     * With reset true this stores 0 rather than removing the key, so getLoginTime then returns 0,
     * the same as a login that was never recorded.
     */
    public synchronized static void setLoginTime(boolean reset) {
        PrefsHelper.getInstance().putLong2(MyApplication.getAppContext(), "app.pref", "loginTime", reset ? 0 : System.currentTimeMillis());
    }

    public synchronized static long getLoginTime() {
        return PrefsHelper.getInstance().getLong2(MyApplication.getAppContext(), "app.pref", "loginTime");
    }

    /**
     * toDays truncates, so 14.9 days since login gives 14 and is not expired, while 15.0 days
     * gives 15 and is. A login time of 0 measures from the epoch, so a reset or never-set time
     * always counts as expired.
     */
    public synchronized static boolean isLoginExpired() {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppPrefs.getLoginTime()) >= 15;
    }

    /**
     * The stored value is the token type and access token joined by one space, for example "Bearer
     * abc"; a null response stores "", which is also what getLoginToken returns when nothing was
     * saved.
     */
    public synchronized static void saveLoginToken(LoginResponse response) {
        if (response != null)
            PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "login_token", response.getAttributes().getToken_type() + " " + response.getAttributes().getAccess_token());
        else
            PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "login_token", "");
    }

    public synchronized static String getLoginToken() {
        return PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "login_token");
    }

    public synchronized static void saveAccount(LoginResponse response) {
        if (response != null) {
            String email = response.getRelationships().getMember().getData().getAttributes().getEmail();
            String phone = response.getRelationships().getMember().getData().getAttributes().getPhone();
            // Email wins when it is non-empty; otherwise the phone value is stored, even if it is
            // empty too.
            String account = !TextUtils.isEmpty(email) ? email : phone;
            PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "pdf_account", account);
        } else {
            PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "pdf_account", "");
        }
    }

    /**
     * Returns "" when no login response is stored; otherwise it returns the pdf_account value that
     * saveAccount wrote, not a value computed from the response.
     */
    public synchronized static String getAccount() {
        LoginResponse loginResponse = getLoginResponse();
        if (loginResponse == null) {
            return "";
        }
        String email = loginResponse.getRelationships().getMember().getData().getAttributes().getEmail();
        String phone = loginResponse.getRelationships().getMember().getData().getAttributes().getPhone();
        String account = !TextUtils.isEmpty(email) ? email : "";
        return PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "pdf_account");
    }

    public synchronized static String getMemberId() {
        MemberBean memberBean = getMemberBean();
        return memberBean != null ? memberBean.getId() : "";
    }

    /**
     * The token and account are written before the JSON snapshot; a null response clears all three
     * entries.
     */
    public synchronized static void saveLoginResponse(LoginResponse response) {
        AppPrefs.saveLoginToken(response);
        AppPrefs.saveAccount(response);
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "LoginResponse", response != null ? GsonUtil.objectToJson(response) : "");
    }

    /**
     * Returns null when the entry is missing or was cleared to "", so callers must null-check
     * before walking the relationships chain as getAccount does.
     */
    public synchronized static LoginResponse getLoginResponse() {
        String loginResponseJson = PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "LoginResponse");
        if (TextUtils.isEmpty(loginResponseJson)) {
            return null;
        } else {
            LoginResponse loginResponse = GsonUtil.jsonToBean(loginResponseJson, LoginResponse.class);
            return loginResponse;
        }
    }

    /**
     * Null is stored as "", which getSubscribeMemberBean reads back as null.
     */
    public synchronized static void setSubscribeMemberBean(MemberPayPackageBean memberBean) {
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "SubscribeMemberBean", memberBean != null ? GsonUtil.objectToJson(memberBean) : "");
    }

    public synchronized static MemberPayPackageBean getSubscribeMemberBean() {
        String memberBeanJson = PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "SubscribeMemberBean");
        if (TextUtils.isEmpty(memberBeanJson)) {
            return null;
        } else {
            MemberPayPackageBean memberPayPackageBean = GsonUtil.jsonToBean(memberBeanJson, MemberPayPackageBean.class);
            return memberPayPackageBean;
        }
    }

    public synchronized static void setMemberBean(MemberBean memberBean) {
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "MemberBean", memberBean != null ? GsonUtil.objectToJson(memberBean) : "");
    }

    public synchronized static MemberBean getMemberBean() {
        String memberBeanJson = PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "MemberBean");
        if (TextUtils.isEmpty(memberBeanJson)) {
            return null;
        } else {
            MemberBean memberBean = GsonUtil.jsonToBean(memberBeanJson, MemberBean.class);
            return memberBean;
        }
    }

    public synchronized static void setCloudStates(boolean states) {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "CloudStates", states);
    }


    /**
     * Resets every per-user entry; afterwards getLoginResponse and getMemberBean return null,
     * getLoginToken and getAccount return "", isLoginExpired returns true and isFreeUser returns
     * true.
     */
    public synchronized static void clearUserData() {
        AppPrefs.saveLoginResponse(null);
        AppPrefs.saveAccount(null);
        AppPrefs.setLoginTime(true);
        AppPrefs.setMemberBean(null);
        AppPrefs.setSubscribeMemberBean(null);
        AppPrefs.setCloudStates(false);
    }

    /**
     * A user counts as free when no member bean is stored or its subscriber type is 0; any other
     * type counts as paid.
     */
    public synchronized static boolean isFreeUser() {
        return getMemberBean() == null || getMemberBean().getSubscriber_type() == 0;
    }

    public synchronized static void setCategory(String category) {
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "Category", category);
    }

    public synchronized static String getCategory() {
        return PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "Category");
    }

    public static void setGooglePayAvailable(boolean available) {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "GooglePayAvailable", available);
    }

    public static boolean isGooglePayAvailable() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "GooglePayAvailable", false);
    }

    /**
     * The stored strings must match the cases in getFiltrateBy exactly, including their mixed
     * letter case. Any value not listed, such as null or NULL, stays "null" and falls to the NULL
     * default when read back.
     */
    public static void setFiltrateBy(FiltratePopupWindowControler.FiltrateBy filtrateBy) {
        String which = "null";
        if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.PDF) {
            which = "pdf";
        } else if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.DOCX) {
            which = "docx";
        } else if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.TXT) {
            which = "txt";
        } else if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.PPTX) {
            which = "PPTX";
        } else if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.XLSX) {
            which = "XLSX";
        } else if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.HTML) {
            which = "HTML";
        } else if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.OTHER) {
            which = "OTHER";
        }
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "FiltrateBy", which);
    }

    public static FiltratePopupWindowControler.FiltrateBy getFiltrateBy() {
        String which = PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "FiltrateBy");
        // An unset key reads as "", so the switch gets a non-null string and reaches the default.
        switch (which) {
            case "pdf":
                return FiltratePopupWindowControler.FiltrateBy.PDF;
            case "docx":
                return FiltratePopupWindowControler.FiltrateBy.DOCX;
            case "txt":
                return FiltratePopupWindowControler.FiltrateBy.TXT;
            case "PPTX":
                return FiltratePopupWindowControler.FiltrateBy.PPTX;
            case "XLSX":
                return FiltratePopupWindowControler.FiltrateBy.XLSX;
            case "HTML":
                return FiltratePopupWindowControler.FiltrateBy.HTML;
            case "OTHER":
                return FiltratePopupWindowControler.FiltrateBy.OTHER;
            default:
                return FiltratePopupWindowControler.FiltrateBy.NULL;
        }
    }

    /**
     * Each caller-supplied type gets its own key, for example type "Home" writes "SortByHome". A
     * null or unlisted sortBy is saved as "recent".
     */
    public static void setSortBy(SortPopupWindowControler.SortBy sortBy, String type) {
        String which = SortPopupWindowControler.SortBy.RECENT.equals(sortBy) ? "recent" : SortPopupWindowControler.SortBy.DATE.equals(sortBy) ? "date" : SortPopupWindowControler.SortBy.SIZE.equals(sortBy) ? "size" : SortPopupWindowControler.SortBy.NAME.equals(sortBy) ? "name" : "recent";
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "SortBy" + type, which);
    }

    public static SortPopupWindowControler.SortBy getSortBy(String type) {
        String which = PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "SortBy" + type);
        switch (which) {
            case "recent":
                return SortPopupWindowControler.SortBy.RECENT;
            case "date":
                return SortPopupWindowControler.SortBy.DATE;
            case "size":
                return SortPopupWindowControler.SortBy.SIZE;
            case "name":
                return SortPopupWindowControler.SortBy.NAME;
            default:
                // An unset key gives DATE here, though the setter's own fallback is "recent", so a
                // fresh install and an unlisted value read back differently.
                return SortPopupWindowControler.SortBy.DATE;
        }
    }

    public static void setSortType(SortPopupWindowControler.SortType sortType) {
        // Any value other than DESCENDING, null included, is saved as "asc".
        String which = SortPopupWindowControler.SortType.DESCENDING.equals(sortType) ? "desc" : "asc";
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "SortType", which);
    }

    public static SortPopupWindowControler.SortType getSortType() {
        String which = PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "SortType");
        // Only a stored "asc" gives ASCENDING; an unset key reads as "" and gives DESCENDING.
        if ("asc".equals(which)) {
            return SortPopupWindowControler.SortType.ASCENDING;
        } else {
            return SortPopupWindowControler.SortType.DESCENDING;
        }
    }

    /**
     * Returns 0 when nothing has been stored under this key.
     */
    public static int getTextReflowCheckedId() {
        return PrefsHelper.getInstance().getInt2(MyApplication.getAppContext(), "LocalDataOperateUtils", "TextReflowCheckedId");
    }

    public static void setTextReflowCheckedId(int id) {
        PrefsHelper.getInstance().putInt2(MyApplication.getAppContext(), "LocalDataOperateUtils", "TextReflowCheckedId", id);
    }

    public static void setTextReaderCheckedId(int id) {
        // This pair reads and writes the "LocalDataOperateUtilss" file, which is separate from the
        // file used by the reflow pair above.
        PrefsHelper.getInstance().putInt2(MyApplication.getAppContext(), "LocalDataOperateUtilss", "TextReaderCheckedId", id);
    }

    public static int getTextReaderCheckedId() {
        return PrefsHelper.getInstance().getInt2(MyApplication.getAppContext(), "LocalDataOperateUtilss", "TextReaderCheckedId");
    }

    /**
     * Unlike readLong, this returns the raw value, with 0 for an unset key.
     */
    public static long getLong(String key) {
        return PrefsHelper.getInstance().getLong2(MyApplication.getAppContext(), "app.pref", key);
    }

    public static void setLong(String key, long value) {
        PrefsHelper.getInstance().putLong2(MyApplication.getAppContext(), "app.pref", key, value);
    }

    public static HashMap<String, Long> getPdfRecentStartUpTimes() {
        Map<?, ?> stored = PrefsHelper.getInstance().getMap(MyApplication.getAppContext(), "LocalDataOperateUtils", "PdfRecentStartUpTimes");
        if (stored == null) {
            // Null comes back when nothing has been stored, because Gson returns null when parsing
            // the empty default string.
            return null;
        }
        // Gson reads the stored times back as Double, so each one is turned into a Long here.
        HashMap<String, Long> timesMap = new HashMap<>();
        for (Map.Entry<?, ?> entry : stored.entrySet()) {
            // Entries whose value is not a number are dropped, and every key is turned into a
            // String with String.valueOf.
            if (entry.getValue() instanceof Number) {
                timesMap.put(String.valueOf(entry.getKey()), ((Number) entry.getValue()).longValue());
            }
        }
        return timesMap;
    }

    public static void setPdfRecentStartUpTimes(HashMap<String, Long> timesMap) {
        PrefsHelper.getInstance().putMap(MyApplication.getAppContext(), "LocalDataOperateUtils", "PdfRecentStartUpTimes", timesMap);
    }

    /**
     * Reads the whole map, sets the current time for this path and writes the whole map back. A
     * path opened again overwrites its earlier time instead of adding a second entry.
     */
    public static void recordRecentStartUp(String path) {
        HashMap<String, Long> timesMap = getPdfRecentStartUpTimes();
        if (timesMap == null) {
            timesMap = new HashMap<>();
        }
        timesMap.put(path, System.currentTimeMillis());
        setPdfRecentStartUpTimes(timesMap);
    }

    public static void setUploadServiceState(boolean isRun) {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "UPLOAD_SERVICE_STATE", isRun);
    }

    public static void setDownloadServiceState(boolean isRun) {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "DOWN_LOAD_SERVICE_STATE", isRun);
    }

    public static void setLoginAccountType(String loginAccountType) {
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "LOGIN_ACCOUNT_TYPE", loginAccountType);
    }

    public static String getLoginAccountType() {
        return PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "LOGIN_ACCOUNT_TYPE");
    }

    public static void setLocalPastDueId(String localPastDueId) {
        PrefsHelper.getInstance().putString2(MyApplication.getAppContext(), "app.pref", "local_past_due_id", localPastDueId);
    }

    public static String getLocalPastDueId() {
        return PrefsHelper.getInstance().getString2(MyApplication.getAppContext(), "app.pref", "local_past_due_id");
    }

    /**
     * Only sets the flag to true; this class offers no way to set it back to false.
     */
    public static void setComputerShowPoint() {
        PrefsHelper.getInstance().putBoolean2(MyApplication.getAppContext(), "app.pref", "ComputerShowPoint", true);
    }

    public static boolean isComputerShowPoint() {
        return PrefsHelper.getInstance().getBooleanWithDefault(MyApplication.getAppContext(), "app.pref", "ComputerShowPoint", false);
    }

}
