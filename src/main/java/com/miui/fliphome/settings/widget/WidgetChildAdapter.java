/*
 * Binds one row's widgets as preview tiles, each with an action icon. In the added row the icon
 * removes the widget; in other rows it adds it. Both actions go through the editor passed in, the
 * outer adapter's wrapper. Available tiles show the icon as selected once the widget is added, and
 * disabled when it is added or five are added. Layouts and backgrounds differ between O8 and other
 * models. The observer flag is only stored here, for the outer adapter's use.
 */
package com.miui.fliphome.settings.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.utils.CommonUtils;

import java.util.List;

public class WidgetChildAdapter extends RecyclerView.Adapter<WidgetChildAdapter.ChildViewHolder> {
    private List<WidgetViewModel.WidgetItem> mList;
    private boolean mIsMineType;
    private final IWidgetEditor mEditor;
    /**
     * Accessibility labels are loaded once per adapter from the application instance.
     */
    private final String mAddDescriptions;
    private final String mRemoveDescriptions;
    /**
     * Set by the outer adapter after it registers its height observer on this adapter.
     */
    private boolean mHasAnimatorObserver;
    private final boolean mIsO8Model = CommonUtils.isO8Model();

    protected WidgetChildAdapter(IWidgetEditor editor) {
        this.mEditor = editor;
        mAddDescriptions = FlipApplication.getInstance().getString(R.string.app_setting_content_description_add_operation);
        mRemoveDescriptions = FlipApplication.getInstance().getString(R.string.app_setting_content_description_remove_operation);
    }

    public void setType(List<WidgetViewModel.WidgetItem> list, boolean isMine) {
        this.mList = list;
        this.mIsMineType = isMine;
        // Full refresh, since both the items and the button role may change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // O8 uses one layout for both kinds of row, while other models pick by row kind.
        int layoutId = mIsO8Model ? R.layout.item_widget_child : mIsMineType ? R.layout.item_widget_child_type_mine_n8 : R.layout.item_widget_child_type_others;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        WidgetViewModel.WidgetItem item = mList.get(position);
        Glide.with(holder.ivPreview).load(item.previewPath).into(holder.ivPreview);
        if (mIsMineType) {
            holder.ivIcon.setImageResource(R.drawable.widget_del_icon_bg_selector);
            holder.ivIcon.setEnabled(true);
            if (!mIsO8Model) {
                holder.ivPreview.setBackgroundResource(R.drawable.widget_settings_item_bg_disable);
            }
            holder.ivIcon.setContentDescription(mRemoveDescriptions);
            // Remove icons are always enabled and call the wrapper, which ignores widgets no
            // longer in the row.
            holder.ivIcon.setOnClickListener(v -> mEditor.removeWidget(item));
        } else {
            boolean isAdded = isItemAdded(item);
            // For example, a widget not yet added while five others are added is enabled false but
            // not selected.
            boolean isEnabled = !isAdded && !isItemLimited();
            holder.ivIcon.setImageResource(mIsO8Model ? R.drawable.widget_add_icon_bg_selector : R.drawable.widget_add_icon_bg_selector_of_n8);
            // Selected marks a widget already in the added row.
            holder.ivIcon.setSelected(isAdded);
            holder.ivIcon.setEnabled(isEnabled);
            if (!mIsO8Model) {
                holder.ivPreview.setBackgroundResource(isEnabled ? R.drawable.widget_settings_item_bg_enable : R.drawable.widget_settings_item_bg_disable);
            }
            // 已添加时，添加按钮不参与无障碍
            if (isAdded) {
                holder.ivIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                holder.ivIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            // An empty description goes with hiding the icon from accessibility once added.
            holder.ivIcon.setContentDescription(isAdded ? "" : mAddDescriptions);
            // The listener is set even on disabled icons; the wrapper's own checks also skip
            // duplicates and the five-item cap.
            holder.ivIcon.setOnClickListener(v -> mEditor.addWidget(item));
        }
        // The preview is announced with the widget's title and reported as a text view.
        holder.ivPreview.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(item.title);
                info.setClassName("android.widget.TextView");
            }
        });
    }

    /**
     * Always false in the added row, so only available tiles can show the selected state.
     */
    private boolean isItemAdded(WidgetViewModel.WidgetItem item) {
        return !mIsMineType && mEditor.isAdded(item);
    }

    /**
     * Available rows are limited at five or more added; the added row counts as limited at one or
     * fewer.
     */
    private boolean isItemLimited() {
        return (!mIsMineType && mEditor.getAddedCount() >= 5) || (mIsMineType && mEditor.getAddedCount() <= 1);
    }

    public boolean hasAnimatorObserver() {
        return mHasAnimatorObserver;
    }

    public void setHasAnimatorObserver(boolean hasAnimatorObserver) {
        mHasAnimatorObserver = hasAnimatorObserver;
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rootView;
        ImageView ivPreview;
        ImageView ivIcon;

        public ChildViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_root);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
