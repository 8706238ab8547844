// Stand-in for the platform's kill request: what ProcessManager.kill removes or kills.
package miui.process;

import java.util.List;

public class ProcessConfig {
    private final int mPolicy;
    private String mKillingPackage;
    private int mUserId = -1;
    private int mTaskId = -1;
    private boolean mRemoveTaskNeeded;
    private List<Integer> mRemovingTaskIdList;
    private List<String> mWhiteList;
    private List<Integer> mWhiteListTaskId;

    /** A request over a list of tasks (set with setRemovingTaskIdList). */
    public ProcessConfig(int policy) {
        mPolicy = policy;
    }

    /** A request for one package of one user, and its task. */
    public ProcessConfig(int policy, String packageName, int userId, int taskId) {
        mPolicy = policy;
        mKillingPackage = packageName;
        mUserId = userId;
        mTaskId = taskId;
    }

    public int getPolicy() {
        return mPolicy;
    }

    public String getKillingPackage() {
        return mKillingPackage;
    }

    public int getUserId() {
        return mUserId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public boolean isRemoveTaskNeeded() {
        return mRemoveTaskNeeded;
    }

    public void setRemoveTaskNeeded(boolean removeTaskNeeded) {
        mRemoveTaskNeeded = removeTaskNeeded;
    }

    public List<Integer> getRemovingTaskIdList() {
        return mRemovingTaskIdList;
    }

    public void setRemovingTaskIdList(List<Integer> taskIds) {
        mRemovingTaskIdList = taskIds;
    }

    /** Packages that the request must spare. */
    public List<String> getWhiteList() {
        return mWhiteList;
    }

    public void setWhiteList(List<String> whiteList) {
        mWhiteList = whiteList;
    }

    /** Tasks that the request must spare. */
    public List<Integer> getWhiteListTaskId() {
        return mWhiteListTaskId;
    }

    public void setWhiteListTaskId(List<Integer> taskIds) {
        mWhiteListTaskId = taskIds;
    }
}
