/*
 * Provides the base for screens that show a loading dialog, use LocalVpnService and start the VPN.
 * onCreate stores the Context and registers a receiver for the vpn-connected action, and onDestroy
 * unregisters it. Subclasses call bindVpnService and unbindVpnService around their visible period,
 * as ServerListAct does. startVpn checks for a saved line, asks VpnService for consent and sends
 * both outcomes through onActivityResult, which starts the service and can finish the screen.
 * vpnConnected, onConnect and onDisConnect are empty hooks for subclasses.
 */
package com.melnovio.libra.hexde;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.R;
import com.melnovio.libra.vpn.LocalVpnService;
import com.melnovio.libra.faa.Banner;
import com.melnovio.libra.gox.LoadingDialog;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

/**
 * Shared base for the screens: a single loading dialog, LocalVpnService binding, the VPN start flow and
 * the banner.
 */
public class BaseActivity extends AppCompatActivity  implements View.OnClickListener{
    Context context;
    LoadingDialog loadingDialog;
    /**
     * Set by startVpn and read in onActivityResult to close the screen one second after a
     * successful start.
     */
    boolean finishOnConnect;
    boolean destroyed;
    public static final int REQUEST_VPN= 0x01;
    /**
     * Closes any previous dialog first, so only one loading dialog is tracked at a time. A failure
     * to build or show it is only printed.
     */
    public final void showLoading(){
        closeLoading();
        try{
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    final Handler handler=new Handler();
    /**
     * Stores the bound service so that isServiceRunning can query it. Each hook runs after the
     * field has been set or cleared.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {

            LocalVpnService.ServiceBinder binder = (LocalVpnService.ServiceBinder) serviceBinder;
            service = binder.getService();
            onConnect();
        }


        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
            onDisConnect();
        }

    };

    /**
     * Any broadcast that matches the filter registered in onCreate calls the hook; the intent's
     * contents are not read.
     */
    BroadcastReceiver vpnReceiver    = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vpnConnected();
        }
    };
    LocalVpnService service ;
    void vpnConnected(){

    }

    void onConnect(){

    }

    void onDisConnect(){

    }
    public final void closeLoading(){
        try{
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver
        // that was never registered throws.
        registerReceiver(vpnReceiver,new IntentFilter(IConstant.vpn_connected_action));

    }

    public void bindVpnService(){
        try{
            bindService(new Intent(this, LocalVpnService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound. The try
     * here catches it, so calling this without an earlier bind is harmless.
     */
    public void unbindVpnService(){
        try{
            unbindService(this.serviceConnection);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void stopVpnService(){
        try{
            LocalVpnService.stop(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startVpn(boolean finish){
        this.finishOnConnect = finish;
        SysConfig config = DbUtils.getConfig();
        String name = config.getLineName();
        // With no saved line name, the method returns without starting anything. finishOnConnect
        // has already been updated by then.
        if(TextUtils.isEmpty(name)){
            return;
        }

        Intent intent = null;
        try {
            // prepare returns an Intent while the user still has to grant VPN consent, and null
            // once consent is granted. The null case calls onActivityResult directly with
            // RESULT_OK, so both paths start the service the same way.
            intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_VPN);
            } else {
                onActivityResult(REQUEST_VPN, RESULT_OK, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startVpn(){
        startVpn(false);
    }
    /**
     * Stays false until onServiceConnected has stored the service.
     */
    public boolean isServiceRunning(){
        return service!=null&&service.isRunning();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Only layouts that contain btn_back get the finish-on-click handler.
        View backView = findViewById(R.id.btn_back);
        if(backView!=null){
            backView.setOnClickListener(v -> finish());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed=true;
        unregisterReceiver(vpnReceiver);
        closeLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent, or any other non-OK result, closes the loading dialog and skips both
        // the service start and the delayed finish.
        if(resultCode!=RESULT_OK){
            closeLoading();
            return;
        }
        switch (requestCode){
            case REQUEST_VPN:
                LocalVpnService.start(this);
                break;
        }

        // This check runs for any OK result, whatever the request code, and closes the screen
        // after 1000 ms.
        if(finishOnConnect){
            handler.postDelayed(this::finish,1000);
        }
    }

    @Override
    public void onClick(View v) {

    }





    void loadBannerAd(){
        try{
            SysConfig config = DbUtils.getConfig();
            Banner banner = findViewById(R.id.ad_x);

            // Banner slot 2 is loaded only when the layout has ad_x and banner_3 is 1. The log is
            // then sent with the matching index 2 and type 2.
            if(banner!=null&&config.getBanner_3()==1){
                banner.load(2);

                if(config.getIsLogs()==1){
                    VPNUtils.SubmitAdData(context,"bannner_3", AppUtils.indexList(AppUtils.jsonArray2List(config.getAdmob_banners()),2),2);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
