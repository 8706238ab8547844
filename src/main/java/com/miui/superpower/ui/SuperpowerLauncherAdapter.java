package com.miui.superpower.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.superpower.R;
import com.miui.superpower.util.ReflectUtil;
import com.miui.superpower.util.UserUtil;
import com.miui.superpower.util.Utils;

import java.util.HashMap;
import java.util.List;

public class SuperpowerLauncherAdapter extends RecyclerView.Adapter<SuperpowerLauncherAdapter.ViewHolder> {
    private static final String TAG = "SuperpowerLauncherAdapter";
    private Context mContext;
    private List<SuperPowerApp> mSuperPowerAppList;
    private SuperPowerLauncherFragment mSuperPowerLauncherFragment;
    private static final String EXTRA_PICKED_USER_ID = "android.intent.extra.picked_user_id";
    private static final String EXTRA_XSPACE_USERID_SELECTED = "android.intent.extra.xspace_userid_selected";
    private static final String DEFAULT_CONTACTS_PACKAGE = "com.android.contacts";
    private static final String DEFAULT_DIALER = "com.android.incallui";


    public void setAppList(List<SuperPowerApp> appList) {
        mSuperPowerAppList = appList;
    }

    public SuperpowerLauncherAdapter(SuperPowerLauncherFragment context) {
        mContext = context.getContext();
        mSuperPowerLauncherFragment = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_super_power_recyclerview,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SuperPowerApp appImage = mSuperPowerAppList.get(position);
        holder.appView.setImageDrawable(appImage.getIcon());
        holder.appName.setText(appImage.getAppName());
        HashMap<String, Integer> appMsgNum = mSuperPowerLauncherFragment.getAppMsgNum();
        if (TextUtils.isEmpty(appImage.getPackageName()) || !appMsgNum.containsKey(appImage.getPackageName()) || appMsgNum.get(appImage.getPackageName()) <= 0) {
            holder.notiNumApp.setVisibility(View.GONE);
        } else {
            holder.notiNumApp.setVisibility(View.VISIBLE);
            holder.notiNumApp.setText(""+appMsgNum.get(appImage.getPackageName()));
        }
        holder.appView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(mSuperPowerAppList.get(position).getPackageName(),false);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return mSuperPowerAppList != null ? mSuperPowerAppList.size() : 0;
    }

    private void startActivity(String packageName, boolean isCT) {
        if (DEFAULT_DIALER.equals(packageName)) {
            ComponentName componentName = new ComponentName(DEFAULT_CONTACTS_PACKAGE, "com.android.contacts.activities.TwelveKeyDialer");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            mContext.startActivity(intent);
            return;
        }
        if (DEFAULT_CONTACTS_PACKAGE.equals(packageName)) {
            ComponentName componentName = new ComponentName(DEFAULT_CONTACTS_PACKAGE, "com.android.contacts.activities.PeopleActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            mContext.startActivity(intent);
            return;
        }
        ResolveInfo app = Utils.findResolveInfoByPkg(mContext, packageName);
        if (app != null && app.activityInfo != null && app.activityInfo.packageName != null) {
            ComponentName componentName = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra(EXTRA_XSPACE_USERID_SELECTED, true);
            // 999 is the second-space user, 0 the owner
            intent.putExtra(EXTRA_PICKED_USER_ID, isCT ? 999 : 0);
            if (isCT) {
                powerStartActivityAsUser(mContext, intent, UserUtil.getUserHandle(999));
            } else {
                mContext.startActivity(intent);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView appView;
        TextView appName, notiNumApp;

        public ViewHolder(View itemView) {
            super(itemView);
            this.appView = (ImageView) itemView.findViewById(R.id.image_icon);
            this.appName = (TextView) itemView.findViewById(R.id.app_name);
            this.notiNumApp = (TextView) itemView.findViewById(R.id.noti_num_app);
        }
    }

    // startActivityAsUser is hidden API, so it is invoked reflectively
    public static void powerStartActivityAsUser(Context cx, Intent intent, UserHandle userHandle) {
        try {
            Class<?>[] clsArr = {Intent.class, UserHandle.class};
            Object[] objArr = {intent, userHandle};
            ReflectUtil.callObjectMethod(ContextWrapper.class, cx, "startActivityAsUser", clsArr, objArr);
        } catch (Exception e) {
            Log.i(TAG, "startActivityAsUser exception!!!", e);
        }
    }


}
