/*
 * Binds a list of AppInfo entries to card views in a RecyclerView, showing the name with any
 * filter match highlighted, the package, sizes in MB, the install date, the icon, and the selected
 * and busy states. A tap and a long-press context menu both mark the entry selected, store its
 * position in a static field and ask the hosting AppManager to show its popup. The static instance
 * field lets view holders reach the adapter. The contextMenuOpen flag, set by the context-menu
 * path, makes the next click handler skip its work. refreshApps and setAppsWithFilter replace the
 * whole list, and removeApp drops one row.
 */
package com.ralsaro.toolcase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    /**
     * Caches each card's child views once per holder and registers itself as the card's
     * context-menu listener.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener {

        CardView cardView;
        TextView nameText;
        TextView packageText;
        ImageView iconView;
        TextView sizeText;
        TextView dateText;
        TextView dataSizeText;
        TextView updatedText;
        public TextView disabledText;
        ProgressBar progressBar;

        /**
         * Copied from the AppInfo on every bind, and systemApp is also set on click.
         */
        public boolean systemApp;
        public boolean updatedSystemApp;

        AppViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            nameText = itemView.findViewById(R.id.app_name);
            packageText = itemView.findViewById(R.id.package_name);
            iconView = itemView.findViewById(R.id.person_photo);
            sizeText = itemView.findViewById(R.id.app_size);
            dateText = itemView.findViewById(R.id.app_date);
            dataSizeText = itemView.findViewById(R.id.data_size);
            updatedText = itemView.findViewById(R.id.app_updated);
            disabledText = itemView.findViewById(R.id.app_disabled);
            progressBar = itemView.findViewById(R.id.progress);

            itemView.setOnCreateContextMenuListener(this);

        }
        @Override
        public void onCreateContextMenu(ContextMenu menu,
                                        View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {

            int clickedPosition = getAdapterPosition();
            setClickedPosition(clickedPosition);

            // Goes through the static instance, which is the adapter constructed most recently.
            instance.apps.get(clickedPosition).setSelected(true);
            instance.notifyItemChanged(clickedPosition);

            // The click listener in onCreateViewHolder skips its toggle or popup while this is
            // true, then clears it.
            instance.contextMenuOpen = true;
            // The cast fails unless the view's context is an AppManager, and that failure is
            // swallowed.
            try {
                ((AppManager) v.getContext()).showPopupContext(v);
            } catch (Exception ignored) {
            }
        }


    }

    List<AppInfo> apps;
    /**
     * Static, so the highlighted position is shared by every adapter instance; onBindViewHolder
     * compares each row against it.
     */
    private static int clickedPosition;
    public RecyclerView recyclerView;
    static AppAdapter instance;
    /**
     * Empty means no highlight, and names are then parsed as HTML.
     */
    String filterText = "";
    public int selectedPosition = 0;
    boolean contextMenuOpen = false;

    /**
     * Keeps the caller's list by reference and publishes this adapter as the static instance.
     */
    AppAdapter(List<AppInfo> apps){
        this.apps = apps;
        instance = this;
    }

    public static void setClickedPosition(int position) {
        clickedPosition = position;
    }

    /**
     * Swaps in the new list and rebinds every row.
     */
    void refreshApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int i) {

        // Any exception during binding is dropped. The holder then keeps whatever it showed
        // before.
        try {

            appViewHolder.updatedText.setVisibility(apps.get(i).isUpdatedSystemApp()?View.VISIBLE:View.GONE);
            appViewHolder.disabledText.setVisibility(apps.get(i).isEnabled()?View.GONE:View.VISIBLE);

            String name = apps.get(i).name;
            appViewHolder.systemApp = apps.get(i).isSystemApp();
            appViewHolder.updatedSystemApp = apps.get(i).isUpdatedSystemApp();
            appViewHolder.cardView.setSelected(i == clickedPosition);


            // The match is case-insensitive. For example, name "Camera" and filter "mer" give
            // indexFound 2, and the span covers characters 2 to 5, "mer".
            if (filterText.length() > 0) {
                int indexFound = name.toLowerCase().indexOf(filterText.toLowerCase());
                SpannableStringBuilder str = new SpannableStringBuilder(name);
                if (indexFound >= 0) {
                    str.setSpan(new ForegroundColorSpan(Color.rgb(0, 188, 212)), indexFound, indexFound + filterText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                appViewHolder.nameText.setText(str);
            } else {
                // With no filter, HTML entities or tags in the name are rendered instead of shown
                // literally.
                appViewHolder.nameText.setText(Html.fromHtml(name));
            }


            appViewHolder.packageText.setText(apps.get(i).packageName);

            Context context = appViewHolder.nameText.getContext();

            // Byte counts are divided by 1048576.0, so 5242880 bytes become 5.0 before formatting
            // with apps_sizeinfo.
            String sizeInfo = String.format(context.getString(R.string.apps_sizeinfo), apps.get(i).getAppSize() / (1024*1024.0));
            appViewHolder.sizeText.setText(context.getString(R.string.apps_label_app) + sizeInfo);

            Date date = new Date(apps.get(i).installTime);
            // Uses the context of the RecyclerView stored in onCreateViewHolder, so dates follow
            // the user's locale date format.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(recyclerView.getContext());
            appViewHolder.dateText.setText(context.getString(R.string.apps_label_date) + dateFormat.format(date));

            String dataSizeInfo = String.format(context.getString(R.string.apps_sizeinfo), apps.get(i).getDataSize() / (1024*1024.0));
            appViewHolder.dataSizeText.setText(context.getString(R.string.apps_label_data) + dataSizeInfo);
            // The data size is hidden unless MainActivity.rootMode is set.
            if (!MainActivity.rootMode) {
                appViewHolder.dataSizeText.setVisibility(View.GONE);
            }
            // Without a cached icon, a non-zero iconId is used as a drawable id inside the app's
            // own resources. An iconId of 0, or resources that can't be loaded (a package just
            // uninstalled), fall back to the launcher icon.
            if (apps.get(i).icon == null ) {
                if (apps.get(i).iconId != 0) {
                    try {
                        Resources res = recyclerView.getContext().getPackageManager().getResourcesForApplication(
                                apps.get(i).packageName);
                        // From Lollipop on, the overload that takes a theme is called, here with a
                        // null theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            appViewHolder.iconView.setImageDrawable(res.getDrawable(apps.get(i).iconId, null));
                        } else {
                            appViewHolder.iconView.setImageDrawable(res.getDrawable(apps.get(i).iconId));
                        }
                    } catch (Exception e) {
                        appViewHolder.iconView.setImageResource(R.mipmap.ic_launcher);
                    }
                } else {
                    appViewHolder.iconView.setImageResource(R.mipmap.ic_launcher);
                }
            } else {
                appViewHolder.iconView.setImageDrawable(apps.get(i).icon);
            }

            // Selected entries, whether from a tap, a long-press or multi-select, get the selected
            // card colour.
            if (apps.get(i).isSelected()) {
                appViewHolder.cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.card_selected_background));
            } else {
                appViewHolder.cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.card_background));
            }

            // Marked entries show a spinning indeterminate progress bar; all others hide it.
            if (apps.get(i).isMarked()) {
                appViewHolder.progressBar.setIndeterminate(true);
                appViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                appViewHolder.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_appinfo, viewGroup, false);
        // The parent is kept so binding and click handling can reach its context.
        recyclerView = (RecyclerView) viewGroup;
        final AppViewHolder holder = new AppViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured here, so it stays
                // correct after rows move or are removed.
                int clickedPosition = holder.getAdapterPosition();
                setClickedPosition(clickedPosition);
                // Publishes the tapped app and this adapter through AppActivity's static fields.
                AppActivity.selectedApp = apps.get(clickedPosition);
                AppActivity.appListAdapter = AppAdapter.this;

                if (AppActivity.selectedApp.isSystemApp()) {
                    holder.systemApp = true;
                }
                AppManager.lastPosition = clickedPosition;
                // In multi-select mode a tap toggles selection and refreshes the count text;
                // otherwise it selects the row and opens the popup.
                if (!instance.contextMenuOpen) {
                    if (AppManager.multiSelectMode) {
                        apps.get(clickedPosition).setSelected(!apps.get(clickedPosition).isSelected());
                        AppActivity.appListAdapter.notifyItemChanged(clickedPosition);
                        ((AppManager) AppManager.activity).updateCountText();
                    } else {

                        AppActivity.appListAdapter.apps.get(clickedPosition).setSelected(true);
                        instance.notifyItemChanged(clickedPosition);
                        ((AppManager) recyclerView.getContext()).showPopupContext(v);
                    }
                }
                // Cleared on every click, so each context menu suppresses at most one click.
                instance.contextMenuOpen = false;
            }
        });
        return holder;
    }

    /**
     * Removes the row, then rebinds the whole remaining range so positions stay in step; failures
     * such as a bad index are logged under "UNINSTALL".
     */
    public void removeApp(int position) {

        try {
            apps.remove(position);

            notifyItemRemoved(position);

            notifyItemRangeChanged(0, apps.size());
        } catch (Exception e) {
            Log.d("UNINSTALL", e.toString());
        }
    }

    /**
     * Replaces both the list and the highlight text, then redraws every row.
     */
    public void setAppsWithFilter(List<AppInfo> apps, String filterText) {
        this.apps = apps;
        this.filterText = filterText;
        notifyDataSetChanged();
    }
}
