/*
 * Lists server names in a RecyclerView with two row layouts: the entry equal to "免费线路" uses the
 * free-line layout, every other entry the VIP layout with flag, ping and VIP icon. Names come from
 * mData, but a VIP row's flag is looked up at the same position in ServerManager's server list, so
 * the two lists must line up index by index. Callers put ping texts into the public pingMap by
 * position and set currentSelectedServer to highlight a row, then call updateData() to rebind all
 * rows. Clicks go to an optional listener with the row's position and view type.
 */
package com.quavalia.spacevpn.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.manager.ServerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ServerAdapter";
    /**
     * Country keys matched by getCountryFlag and getCountryFlagId as exact, case-sensitive
     * strings.
     */
    public static final String UNKNOWN = "unknown";
    public static final String FREE = "free";
    public static final String USA = "usa";
    public static final String JAPAN = "japan";
    public static final String GERMANY = "germany";
    public static final String CANADA = "canada";
    public static final String AUSTRALIA = "australia";
    public static final String UK = "uk";
    public static final String FRANCE = "france";
    public static final String KOREA = "korea";
    public static final String SINGAPORE = "singapore";
    /**
     * View types returned by getItemViewType and passed on to the click listener.
     */
    public static final int TYPE_VIP_LINE = 1;
    public static final int TYPE_FREE_LINE = 0;
    private List<String> mData;
    /**
     * Position to ping text; a position with no entry leaves that row's ping TextView unchanged
     * when bound.
     */
    public Map<Integer, String> pingMap;
    /**
     * Compared with each row's name to choose the highlighted row; null highlights none.
     */
    private String currentSelectedServer;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View item;
        public TextView serverName, ping;
        public ImageView flag, selected_bg;
        // 这里默认为是 vip 服务器
        public ImageView iv_vip;
        public View ping_group;

        public MyViewHolder(View item) {
            super(item);
            this.item = item;
            serverName = item.findViewById(R.id.server_name);
            flag = item.findViewById(R.id.flag);
            ping = item.findViewById(R.id.ping);
            ping_group = item.findViewById(R.id.ping_group);
            selected_bg = item.findViewById(R.id.selected_bg);
            iv_vip = item.findViewById(R.id.iv_vip);
        }
    }

    /**
     * Free rows carry only a name, a flag view and the selection background, with no ping or VIP
     * icon.
     */
    public static class FreeLineViewHolder extends RecyclerView.ViewHolder {
        View item;
        public TextView serverName;
        public ImageView flag, selected_bg;

        public FreeLineViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
            serverName = itemView.findViewById(R.id.server_name);
            flag = itemView.findViewById(R.id.flag);
            selected_bg = itemView.findViewById(R.id.selected_bg);
        }
    }

    /**
     * Rebinds every row; needed after changing pingMap or the selected server, since neither
     * change notifies the view on its own.
     */
    public void updateData() {
        notifyDataSetChanged();
    }

    public ServerAdapter(List<String> mData) {
        this.mData = mData;
        pingMap = new HashMap<>();
    }

    /**
     * mData has no setter, so an adapter built here always reports zero items, and pingMap stays
     * null.
     */
    public ServerAdapter() {
    }

    private OnItemClickListener onItemClickListener;    // click监听器

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // RecyclerView的点击监听事件
    public interface OnItemClickListener {
        /**
         * type is the clicked row's view type, so the handler can tell free from VIP rows.
         */
        void onItemClick(View view, int pos, int type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_FREE_LINE) {
            View freeLineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_free_item, parent, false);
            return new FreeLineViewHolder(freeLineView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_adapter_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Exact match on the label; a null entry in mData would throw here.
        if (mData.get(position).equals("免费线路")) {
            return TYPE_FREE_LINE;
        } else {
            return TYPE_VIP_LINE;
        }
    }

    /**
     * firstItem is taken from the first bind in this adapter's lifetime and never updated
     * afterwards.
     */
    private boolean firstLoad = true;
    public View firstItem;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (firstLoad) {
            firstItem = holder.itemView;
            firstLoad = false;
        }

        if(holder.getItemViewType() == TYPE_VIP_LINE) {
            MyViewHolder myViewHolder = (MyViewHolder)holder;
            myViewHolder.serverName.setText(mData.get(position));
            myViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        // The position is read at click time rather than captured at bind, so it
                        // stays current after rows move.
                        int layoutPosition = myViewHolder.getLayoutPosition();
                        onItemClickListener.onItemClick(myViewHolder.itemView , layoutPosition, myViewHolder.getItemViewType());
                    }
                }
            });
            // Uses position in ServerManager's list; getCountryFlag gives null for an unmatched
            // country, which clears the image.
            myViewHolder.flag.setImageDrawable(getCountryFlag(
                    ServerManager.getInstance().getServers().get(position).get("country")));

            if (pingMap.get(position) != null) {
                myViewHolder.ping.setText(pingMap.get(position));
            }

            // 匹配高亮显示
            if (((String) myViewHolder.serverName.getText()).equals(currentSelectedServer)) {
                myViewHolder.selected_bg.setVisibility(View.VISIBLE);   // 弹出选中背景
            } else {
                myViewHolder.selected_bg.setVisibility(View.INVISIBLE);
            }
        }else {
            FreeLineViewHolder freeHolder = (FreeLineViewHolder)holder;
            freeHolder.serverName.setText(mData.get(position));
            freeHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        int layoutPosition = freeHolder.getLayoutPosition();
                        onItemClickListener.onItemClick(freeHolder.itemView,layoutPosition, freeHolder.getItemViewType());
                    }
                }
            });

            // 匹配高亮显示
            if (((String) freeHolder.serverName.getText()).equals(currentSelectedServer)) {
                freeHolder.selected_bg.setVisibility(View.VISIBLE);   // 弹出选中背景
            } else {
                freeHolder.selected_bg.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Null-safe, so an adapter without data shows an empty list.
        return mData == null ? 0 : mData.size();
    }

    /**
     * 按照传入的国家字符串获取国旗 Drawable 资源
     *
     * @param countryAbbr 国家字符串
     */
    public Drawable getCountryFlag(String countryAbbr) {
        // Returns null for any unmatched key, including null and other casing: "USA" gives null,
        // "usa" gives the US flag.
        if (USA.equals(countryAbbr)) return App.getInstance().getDrawable(R.drawable.usa_flag);
        if (UK.equals(countryAbbr)) return App.getInstance().getDrawable(R.drawable.uk_flag);
        if (CANADA.equals(countryAbbr))
            return App.getInstance().getDrawable(R.drawable.canada_flag);
        if (AUSTRALIA.equals(countryAbbr))
            return App.getInstance().getDrawable(R.drawable.australia_flag);
        if (GERMANY.equals(countryAbbr))
            return App.getInstance().getDrawable(R.drawable.germany_flag);
        if (JAPAN.equals(countryAbbr)) return App.getInstance().getDrawable(R.drawable.japan_flag);
        if (FRANCE.equals(countryAbbr))
            return App.getInstance().getDrawable(R.drawable.france_flag);
        if (KOREA.equals(countryAbbr)) return App.getInstance().getDrawable(R.drawable.korea_flag);
        if (SINGAPORE.equals(countryAbbr))
            return App.getInstance().getDrawable(R.drawable.singapore_flag);
        if (UNKNOWN.equals(countryAbbr)) return App.getInstance().getDrawable(R.drawable.ic_star);
        // "unknown" maps to the star icon and "free" to the unknown-region icon.
        if (FREE.equals(countryAbbr)) return App.getInstance().getDrawable(R.drawable.ic_unknown_region);
        return null;
    }


    /**
     * Same mapping as getCountryFlag but returns resource ids, with -1 for no match; keep the two
     * in step when adding countries.
     */
    public int getCountryFlagId(String countryAbbr) {
        Log.i(TAG, "country: " + countryAbbr);
        if (USA.equals(countryAbbr)) return R.drawable.usa_flag;
        if (UK.equals(countryAbbr)) return R.drawable.uk_flag;
        if (CANADA.equals(countryAbbr)) return R.drawable.canada_flag;
        if (AUSTRALIA.equals(countryAbbr)) return R.drawable.australia_flag;
        if (GERMANY.equals(countryAbbr)) return R.drawable.germany_flag;
        if (JAPAN.equals(countryAbbr)) return R.drawable.japan_flag;
        if (FRANCE.equals(countryAbbr)) return R.drawable.france_flag;
        if (KOREA.equals(countryAbbr)) return R.drawable.korea_flag;
        if (SINGAPORE.equals(countryAbbr)) return R.drawable.singapore_flag;
        if (UNKNOWN.equals(countryAbbr)) return R.drawable.ic_star;
        if (FREE.equals(countryAbbr)) return R.drawable.ic_unknown_region;
        return -1;
    }

    public List<String> getData() {
        return mData;
    }

    public View getFirstItem() {
        return firstItem;
    }

    /**
     * Returns the live map, so entries added through it appear at the next bind.
     */
    public Map<Integer, String> getPingMap() {
        return pingMap;
    }

    public void setCurrentSelectedServer(String currentSelectedServer) {
        this.currentSelectedServer = currentSelectedServer;
    }
}
