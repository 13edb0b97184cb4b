/*
 * Singleton that sends relation queries, setBlack updates and reports to RemoteApi, always for the
 * current user from UserSession.getUid(). Each raw response string goes to ApiClient, which turns
 * it into a result code or a pass/fail boolean. fetchStatus also keeps the "both" flag from a
 * passing response in the shared instance, and clean() resets it to false.
 */
package unnamed;

import org.json.JSONArray;

public class ApiManager extends ManagedBase {
    /**
     * Created lazily by getInstance and shared by every caller, so the both field is shared state
     * too.
     */
    private static ApiManager instance;
    /**
     * Written only by fetchStatus when queryBoth is set and the response check passes; otherwise
     * it keeps its previous value until clean() runs.
     */
    public boolean both;

    /**
     * Synchronized, so two threads calling this at the same time cannot create two instances.
     */
    public synchronized static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    @Override
    public void clean() {
        this.both = false;
    }

    /**
     * Sends query type 3 when queryBoth is true and 4 otherwise. A parsed code of -90101 is
     * returned straight away, without running checkResult. Any other code is returned whether or
     * not the check passes; the only difference is that a passing check with queryBoth set also
     * reads "both" from the response data.
     */
    public int fetchStatus(long toUid, boolean queryBoth) {
        String rsp = RemoteApi.requestRelation(UserSession.getUid(), toUid, null, queryBoth ? 3 : 4);
        int res = ApiClient.parseResultCode(rsp);
        if (res == -90101) {
            return -90101;
        } else if (ApiClient.checkResult(rsp, true)) {
            if (queryBoth) {
                this.both = ApiClient.parseData(rsp).optBoolean("both");
            }
            return res;
        } else {
            return res;
        }
    }

    /**
     * Uses query type 5 and reports only whether ApiClient.checkResult accepts the response.
     */
    public boolean isActive(long toUid) {
        return ApiClient.checkResult(RemoteApi.requestRelation(UserSession.getUid(), toUid, null, 5), true);
    }

    public boolean updateStatus(long toUid, boolean add) {
        return ApiClient.checkResult(RemoteApi.setBlack(UserSession.getUid(), toUid, add), true);
    }

    /**
     * The success toast is shown only after checkResult passes; a failed report returns false and
     * shows nothing.
     */
    public boolean submitReport(long owner, int fromType, int reason, JSONArray pictures) {
        if (!ApiClient.checkResult(RemoteApi.reportRecord(UserSession.getUid(), owner, fromType, reason, pictures), true)) {
            return false;
        }
        ToastUtils2.show2("举报成功，我们会尽快处理");
        return true;
    }

    /**
     * Passes every argument through unchanged and returns only the pass/fail result of the check.
     */
    public boolean submitReportDetail(long owner, int fromType, int reasonId, String reportMsg, int timeRange, long cid, String snapshot, String dataText) {
        return ApiClient.checkResult(RemoteApi.superAction(UserSession.getUid(), owner, fromType, reasonId, reportMsg, timeRange, cid, snapshot, dataText), true);
    }
}
