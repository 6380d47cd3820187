/*
 * Adapts an ActivityChooserModel's resolved activities for the chooser's popup list. It can leave
 * out the model's default activity, caps the activity rows at maxActivityCount and can append one
 * footer row that reopens the list uncapped. getCount, getItemViewType, getItem and getView all
 * derive positions from the same flags, so they must agree: type 0 is an activity row and type 1
 * is the footer. Each setter calls notifyDataSetChanged only when a value actually changes.
 * measureContentWidth lifts the cap for a moment so the popup can be sized to its widest row.
 */
package com.mivorio.dev137114.app134164;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter
extends BaseAdapter {
    /**
     * Source of the activities. It is null until setDataModel is called, and getCount, getItem and
     * the default-activity getters dereference it without a null check.
     */
    private ActivityChooserModel dataModel;
    private boolean highlightFirstItem;
    private boolean showFooter;
    final ActivityChooserView chooserView;
    /**
     * Cap on activity rows shown before the footer; it starts at 4.
     */
    private int maxActivityCount = 4;
    /**
     * When false, the model's default activity is left out and every later activity moves up one
     * position.
     */
    private boolean showDefaultActivity = true;

    /**
     * The byte argument is ignored; it only selects this constructor over the private one.
     */
    ActivityChooserAdapter(ActivityChooserView activityChooserView, byte marker) {
        this(activityChooserView);
    }

    private ActivityChooserAdapter(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    public final int measureContentWidth() {
        // Lift the cap so every activity is measured, not only the first few; the saved value is
        // restored before returning.
        int savedMaxCount = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        // Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = this.getCount();
        View view = null;
        int maxWidth = 0;
        for (int i = 0; i < count; ++i) {
            // One view is recycled across all rows and no parent is passed; only its measured
            // width is kept.
            view = this.getView(i, view, null);
            view.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }
        this.maxActivityCount = savedMaxCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            this.notifyDataSetChanged();
        }
    }

    public final void setDataModel(ActivityChooserModel model) {
        // The old model is read through chooserView.adapter rather than this.dataModel.
        ActivityChooserModel oldModel = this.chooserView.adapter.dataModel;
        // Observers are unregistered and registered only while the chooser view is shown.
        if (oldModel != null && this.chooserView.isShown()) {
            try {
                // DataSetObservable throws IllegalStateException for an observer that was never
                // registered; that case is ignored.
                oldModel.unregisterObserver(this.chooserView.modelDataSetObserver);
            }
            catch (IllegalStateException illegalStateException) {}
        }
        this.dataModel = model;
        if (model != null && this.chooserView.isShown()) {
            model.registerObserver(this.chooserView.modelDataSetObserver);
        }
        this.notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            this.notifyDataSetChanged();
        }
    }

    public final void setDefaultFlags(boolean showDefaultActivity, boolean highlightFirstItem) {
        if (this.showDefaultActivity != showDefaultActivity || this.highlightFirstItem != highlightFirstItem) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightFirstItem = highlightFirstItem;
            this.notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ActivityChooserModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    @Override
    public final int getCount() {
        // Example: 6 activities, default hidden and present, cap 4, footer on: 6 - 1 = 5, min(5,
        // 4) = 4, plus the footer gives 5.
        int count = this.dataModel.getActivityCount();
        if (!this.showDefaultActivity) {
            ResolveInfo resolveInfo = this.dataModel.getDefaultActivity();
            count = resolveInfo != null ? count - 1 : count;
        }
        count = Math.min(count, this.maxActivityCount);
        int result = count;
        if (this.showFooter) {
            result = count + 1;
        }
        return result;
    }

    @Override
    public final Object getItem(int position) {
        switch (this.getItemViewType(position)) {
            case 0: {
                // the default activity is hidden from the list, so positions shift by one
                int index = !this.showDefaultActivity && this.dataModel.getDefaultActivity() != null ? position + 1 : position;
                // Example: with the default hidden, position 0 returns model activity 1.
                return this.dataModel.getActivity(index);
            }
            case 1: {
                return null;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last row can be the footer, and only while showFooter is set; with the footer
        // on, getCount is at least 1, so that index exists.
        return this.showFooter && position == this.getCount() - 1 ? 1 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (this.getItemViewType(position)) {
            case 0: {
                // A recycled view is reused only if it carries the activity-row id. Footer views
                // carry id 1, so they are inflated again here.
                if (view == null || view.getId() != R.id.abs__list_item) {
                    view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                }
                PackageManager packageManager = this.chooserView.context.getPackageManager();
                ImageView imageView = (ImageView)view.findViewById(R.id.abs__icon);
                ResolveInfo resolveInfo = (ResolveInfo)this.getItem(position);
                imageView.setImageDrawable(resolveInfo.loadIcon(packageManager));
                ((TextView)view.findViewById(R.id.abs__title)).setText(resolveInfo.loadLabel(packageManager));
                // The activated state highlights row 0 only when the default is shown and
                // highlighting was requested. Other rows are cleared explicitly because views are
                // recycled.
                if (ActivityChooserView.IS_HONEYCOMB) {
                    if (this.showDefaultActivity && position == 0 && this.highlightFirstItem) {
                        view.setActivated(true);
                        break;
                    }
                    view.setActivated(false);
                }
                break;
            }
            case 1: {
                // A view already marked with id 1 is an inflated footer and is reused as it is.
                if (view != null && view.getId() == 1) break;
                view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                // The footer reuses the activity-row layout and is marked with id 1 so getView can
                // tell it apart when recycling.
                view.setId(1);
                ((TextView)view.findViewById(R.id.abs__title)).setText(this.chooserView.context.getString(R.string.activity_chooser_view_see_all));
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
