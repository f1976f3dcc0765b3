/*
 * Lists the VPN servers, lets the user pick one, and keeps each row's ping value refreshing.
 * onCreate registers for events and asks ServerManager for the list. Each ReceiveServersInfoEvent
 * makes onEventMainThread add the locations to the adapter, install the row click logic and start
 * the ping loop. The click logic checks login and remaining days, then selects the server, after a
 * confirmation dialog if a VPN is connected. The ping loop has pingRefresh run executePingCmd
 * every PING_REFRESH_TIME ms, with one PingTask per server on the thread pool reporting to
 * pingHandler. ServerManager's current select position and the main fragment's connect info are
 * the state shared with the rest of the app.
 */
package com.quavalia.spacevpn.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavalia.spacevpn.ConnectionStatus;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.adapter.ServerAdapter;
import com.quavalia.spacevpn.eventbus.ReceiveServersInfoEvent;
import com.quavalia.spacevpn.manager.ServerManager;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerFragment2 extends BaseFragment {
    private static final String TAG = "ServerFragment2";

    /**
     * Set in onAttach and cleared in onDetach. Delayed runnables, dialogs and animators all read
     * it, so they rely on it being non-null when they run.
     */
    private MainActivity mainActivity;

    private View view;
    private RecyclerView mRecyclerView;
    private ServerAdapter mAdapter;
    /**
     * Written with the same position as ServerManager.setCurrentSelectPos on each successful pick.
     */
    private int selectItemPos = 0;
    private View loading_base;
    /**
     * Created in onCreate, once mainActivity is set. Every PingTask sends its result messages
     * here.
     */
    private PingHandler pingHandler;
    /**
     * Milliseconds. pingRefresh posts itself again with this delay, so the ping round repeats until
     * onDestroy removes the handler's callbacks.
     */
    private static final int PING_REFRESH_TIME = 10000;  // ping刷新间隔

    /**
     * Created during field initialisation on the main thread, so the ping loop and every delayed
     * UI step run on the main thread. onDestroy clears its whole queue at once.
     */
    private Handler handler = new Handler();
    /**
     * A cached pool starts a new thread whenever no idle one exists. A task holds its thread for
     * the ping plus a 10 s sleep, so one round with 5 servers can occupy 5 threads.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();  // 线程池
    /**
     * Started with delay 0 from onEventMainThread; after that it runs once per PING_REFRESH_TIME.
     */
    private Runnable pingRefresh = new Runnable() {
        @Override
        public void run() {
            executePingCmd();
            handler.postDelayed(pingRefresh, PING_REFRESH_TIME);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        pingHandler = new PingHandler(mainActivity);

        // Registration happens in onCreate and unregistration in onDestroy, so server-list events
        // arrive even while no view exists. onEventMainThread skips those, as it uses loading_base
        // and mAdapter of the current view.
        EventBus.getDefault().register(this);

        // When a ReceiveServersInfoEvent arrives, onEventMainThread reads the result back through
        // ServerManager.getServers.
        ServerManager.getInstance().requestServerList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The ping rounds and the delayed steps that use mainActivity end here, before onDetach.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // attachToRoot is false: container only supplies layout params, and the returned view is
        // attached by the fragment framework.
        view = inflater.inflate(R.layout.fragment_server2, container, false);

        // Starts empty. onEventMainThread appends to the list that getData returns and then calls
        // updateData to refresh the rows.
        mAdapter = new ServerAdapter(new ArrayList<String>());
        mRecyclerView = view.findViewById(R.id.rv_server);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        mRecyclerView.setAdapter(mAdapter);

        loading_base = view.findViewById(R.id.loading_base);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With the de.greenrobot EventBus, a method named onEventMainThread receives the event on the
     * main thread, whichever thread posted it.
     */
    public void onEventMainThread(ReceiveServersInfoEvent event) {
        Log.d(TAG, "ReceiveServersInfoEvent");
        if (getView() == null) return; // no view yet, or it was destroyed
        // The loading view is hidden before the null check, so it also disappears when no server
        // map is available.
        loading_base.setVisibility(View.INVISIBLE);

        // 将服务器的位置名称放入到RecyclerView中
        List<String> data = mAdapter.getData();
        Map<Integer, Map<String, String>> servers = ServerManager.getInstance().getServers();
        if (servers == null) {
            return;
        }
        // Reads keys 0 to size-1, so the map must be keyed consecutively from 0. Row position i
        // then matches server index i, which the click handler passes to getCountry and
        // getLocation.
        for (int i = 0; i < servers.size(); i++) {
            Map<String, String> server = servers.get(i);
            // Appends in key order, for example 3 servers add 3 location strings after whatever
            // the list already holds.
            data.add(server.get("location"));
        }
        mAdapter.updateData();
        mAdapter.setOnItemClickListener(new ServerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int type) {
                // 点击列表项：
                // 没登录
                if (LoginStatus.getInstance().getUser() == null) {
                    // No user signed in: only the positive button opens LoginActivity, and every
                    // button dismisses the dialog.
                    CommonDialogParam param = new CommonDialogParam();
                    param.titleResId = R.string.remind;
                    param.contentResId = R.string.vip_server_remind_for_login;
                    param.bt2ResId = R.string.go_to_sign_in;
                    param.bt1ResId = R.string.cancel;
                    param.canceledOnTouchOutside = false;
                    param.enableCancel = true;
                    CommonDialogFragment.getCommonDialog(mainActivity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON).setOnClickListener(new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent();
                                intent.setClass(mainActivity, LoginActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                else if (LoginStatus.getInstance().getUser().getRemain_days() <= 0) {
                    // VIP 过期
                    CommonDialogParam param = new CommonDialogParam();
                    // Zero or negative remaining days counts as expired. Both buttons of this
                    // dialog only dismiss it.
                    param.titleResId = R.string.remind;
                    param.contentResId = R.string.vip_server_remind;
                    param.bt2ResId = R.string.upgrade_vip;
                    param.bt1ResId = R.string.cancel;
                    param.canceledOnTouchOutside = false;
                    param.enableCancel = true;
                    CommonDialogFragment.getCommonDialog(mainActivity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON).setOnClickListener(new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }

                // Read before branching, so both the direct path and the confirmed switch pass the
                // same country, flag, name and ping to updateConnectInfo.
                String country = ServerManager.getInstance().getCountry(position);
                int flagId = mAdapter.getCountryFlagId(country);
                String serverName = ServerManager.getInstance().getLocation(position);
                TextView ping_textview = v.findViewById(R.id.ping);
                // The ping shown is whatever text the clicked row currently holds, for example
                // "--" or "23ms".
                String ping = (String) ping_textview.getText();
                // VPN未连接（初始状态或已断开），或点击的是当前选中的服务器
                if (ConnectionStatus.status != 1 && ConnectionStatus.status != 2 || ServerManager.getInstance().getCurrentSelectPos() == position) {
                    // 切换主界面的 ConnectView信息
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 300 ms after the click, when the selection and connect info
                            // below are already updated. It relies on a signed-in user, which the
                            // checks above ensured at click time.
                            mainActivity.goToMainFragment();
                            String email = LoginStatus.getInstance().getUser().getEmail();
                            mainActivity.requestOVPN(email);
                        }
                    }, 300);

                    // This branch runs when the status is neither 1 nor 2, or when the clicked row
                    // is already selected, because && binds tighter than ||. A status of 1 with a
                    // different row goes to the confirmation dialog instead.
                    v.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
                    selectItemPos = position;
                    ServerManager.getInstance().setCurrentSelectPos(position);  // 更新当前的connect server
                    mAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(position));
                    mAdapter.updateData();
                    mainActivity.getMainFragment().updateConnectInfo(position, flagId, country, serverName, ping, ConnectionStatus.status);
                }
                // 连接状态下点击列表项，直接切换VPN的连接（会跳出确认弹窗）
                else {
                    // A VPN is in status 1 or 2 and a different server was clicked, so the switch
                    // waits for confirmation.
                    CommonDialogParam param = new CommonDialogParam();
                    param.contentResId = R.string.switch_server_remind;
                    param.bt1ResId = R.string.cancel;
                    param.bt2ResId = R.string.sure;
                    param.canceledOnTouchOutside = false;
                    param.enableCancel = true;
                    CommonDialogFragment.getCommonDialog(mainActivity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON).setOnClickListener(new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /**
                             * 切换流程：
                             * 1. 原VPN断开
                             * 2. 修改主界面的ConnectView的信息
                             * 3. 点击列表项：显示choose
                             * 4. 开始连接VPN（等效于主界面点击connect）
                             **/
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // 原VPN断开
                                mainActivity.getMainFragment().stopVpn();

                                // 切换主界面的 ConnectView信息
                                mainActivity.getMainFragment().updateConnectInfo(position,
                                        flagId, country, serverName, ping, ConnectionStatus.status);

                                // 点击列表项：
                                // 显示check
                                v.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
                                // Order after confirming: stop the VPN, update the main fragment,
                                // mark the row, then reconnect 300 ms later via the same steps as
                                // the direct path.
                                selectItemPos = position;
                                ServerManager.getInstance().setCurrentSelectPos(position);
                                mAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(position));
                                mAdapter.updateData();

                                // 开始连接VPN（等效于主界面点击connect）
                                handler.postDelayed(new Runnable() {
                                    // Posted on this fragment's handler, so onDestroy drops it if
                                    // the fragment goes away before it fires.
                                    @Override
                                    public void run() {
                                        mainActivity.goToMainFragment();
                                        String email = LoginStatus.getInstance().getUser().getEmail();
                                        mainActivity.requestOVPN(email);
                                    }
                                }, 300);
                            }
                            // Runs for every button, so cancelling only closes the dialog.
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // 刷新Ping值
        handler.postDelayed(pingRefresh, 0);

        /**
         *   进入 mainActivity 时，选择服务器为 0
         */
        mAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(0));

        // 200 ms after the list is filled, server 0 is shown as the current server. getFirstItem
        // may return null; then no background is set and the ping falls back to "--".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View item = mAdapter.getFirstItem();
                // 显示选中item的背景
                if (item != null) {
                    item.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
                }

                /**
                 * VPN还未开始连接就初始当前服务器（这里就要显示出国家和服务器名字）
                 **/
                String country = ServerManager.getInstance().getCountry(0);
                // Everything here uses index 0, matching the position 0 passed to
                // updateConnectInfo.
                int flagId = mAdapter.getCountryFlagId(country);
                String serverName = ServerManager.getInstance().getLocation(0);
                String ping = "--";
                if (item != null) {
                    TextView ping_textview = item.findViewById(R.id.ping);
                    ping = (String) ping_textview.getText();
                }
                // 更新服务器与ping
                mainActivity.getMainFragment().updateConnectInfo(0, flagId, country, serverName, ping, ConnectionStatus.status);
            }
        }, 200);
    }

    /**
     * Records item in selectItem so unCheckAnimation can reverse it later. Each call loads fresh
     * animators from XML and starts them on the row's ping group and check mark.
     */
    public void startCheckAnimation(View item) {
        item.findViewById(R.id.check).setVisibility(View.VISIBLE);
        item.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
        selectItem = item;
        // ping平移动画
        Animator anim_ping_group = AnimatorInflater.loadAnimator(mainActivity, R.animator.ping_translation);
        anim_ping_group.setTarget(item.findViewById(R.id.ping_group));
        anim_ping_group.start();
        // 透明渐变
        Animator anim_alpha = AnimatorInflater.loadAnimator(mainActivity, R.animator.check_alpha);
        anim_alpha.setTarget(item.findViewById(R.id.check));
        anim_alpha.start();
    }

    private View selectItem;

    /**
     * Returns when no item has been checked yet. selectItem is not cleared, so a repeated call
     * replays the reverse animations on the same row.
     */
    public void unCheckAnimation() {
        if (selectItem == null) {
            return;
        }
        selectItem.findViewById(R.id.selected_bg).setVisibility(View.INVISIBLE);
        // ping平移动画
        Animator anim_ping_group = AnimatorInflater.loadAnimator(mainActivity, R.animator.ping_translation_back);
        anim_ping_group.setTarget(selectItem.findViewById(R.id.ping_group));
        anim_ping_group.start();
        // 透明渐变
        Animator anim_alpha = AnimatorInflater.loadAnimator(mainActivity, R.animator.uncheck_alpha);
        anim_alpha.setTarget(selectItem.findViewById(R.id.check));
        anim_alpha.start();
    }

    /**
     * Sends 4 packets, 1 s apart, with a 64-byte payload. For ip "h" it builds "ping -c 4  -i 1
     * -s 64 h"; Runtime.exec splits on whitespace, so the doubled spaces do not matter.
     */
    private String spellPing(String ip) {
        return new StringBuilder("ping -c 4").append("  -i 1 ").append(" -s 64 ").append(ip).toString();
    }

    /**
     * Returns without work when the server list has not arrived. The loop index becomes each
     * task's serverID and later the message's what field.
     */
    private void executePingCmd() {
        Map<Integer, Map<String, String>> servers = ServerManager.getInstance().getServers();
        if (servers == null) {
            return;
        }
        for (int i = 0; i < servers.size(); i++) {
            Map<String, String> server = servers.get(i);
            // The executor only calls run() of the wrapping Thread on a pool thread; that Thread
            // object itself is never started. The 10 is the task's sleep in seconds.
            executorService.execute(new Thread(new PingTask(spellPing(server.get("ip")), pingHandler, 10, i)));
        }
    }

    private class PingTask implements Runnable {
        private String ping;
        private PingHandler pingHandler;
        /**
         * Seconds. run sleeps this long after the command's output is read, keeping its pool
         * thread busy.
         */
        private long delay;  // 延迟（秒）
        private int serverID;

        public PingTask(String ping, PingHandler pingHandler, long delay, int serverID) {
            this.ping = ping;
            this.pingHandler = pingHandler;
            this.delay = delay;
            this.serverID = serverID;
        }

        @Override
        public void run() {
            Process process = null;
            BufferedReader successReader = null;
            BufferedReader errorReader = null;
            try {
                // The command's standard output is read to its end first, then standard error,
                // both on this pool thread.
                process = Runtime.getRuntime().exec(ping);
                successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                String msgStr = "";
                while ((line = successReader.readLine()) != null) {
                    // Parses the summary line. "rtt min/avg/max/mdev = 12.345/15.678/20.1/2.3 ms"
                    // splits at "=", trims to "12.345/15.678/...", and the text before the first
                    // '.' gives "12ms", the minimum.
                    if (line.startsWith("rtt")) {
                        String[] temp = line.split("=");
                        if (temp.length > 1) {
                            String t = temp[1].trim();
                            for (int i = 0; i < t.length(); i++) {
                                if (t.charAt(i) == '.') {
                                    msgStr = t.substring(0, i) + "ms";
                                    break;
                                }
                            }
                        }
                    }
                    // msgStr stays set once the rtt line is parsed, so every later stdout line
                    // sends the same value again. Lines before it send nothing.
                    if (!msgStr.equals("")) {
                        Message msg = pingHandler.obtainMessage();
                        // For example "12ms\n" with what set to the server index.
                        msg.obj = msgStr + "\n";
                        msg.what = serverID;
                        msg.sendToTarget();
                        continue;
                    }
                }

                // Error lines are passed on unparsed, ending in "\r\n", with the same server
                // index.
                while ((line = errorReader.readLine()) != null) {
                    Message msg = pingHandler.obtainMessage();
                    msg.obj = line + "\r\n";
                    msg.what = serverID;
                    msg.sendToTarget();
                }
                Thread.sleep(delay * 1000);  // 阻塞delay秒
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both readers are closed and the process destroyed on every path, whether or not
                // ping completed.
                try {
                    if (successReader != null) {
                        successReader.close();
                    }
                    if (errorReader != null) {
                        errorReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    /**
     * A static nested class holds no implicit reference to the fragment, and the weak reference
     * does not keep MainActivity reachable while messages wait in the queue.
     */
    private static class PingHandler extends Handler {
        private WeakReference<MainActivity> weakReference;

        public PingHandler(MainActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            String ping = (String) msg.obj;
        }
    }
}
