/*
 * Shows a reminder that the user cannot cancel, with a countdown to the stored expire time and two
 * buttons: close, or add an hour. The timer runnable reads SysConfig through DbUtils on each tick
 * and reschedules itself once a second on the dialog's own Handler. Both buttons dismiss first.
 * When their config flag is 1, they show the loading dialog and load a Pop ad, and they log
 * through VPNUtils when isLogs is 1. The got_it path then writes expireTime plus one hour back
 * through DbUtils.updateSystemConfig.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class RemindAddHourDialog extends  BaseDialog{
    TextView leave_time;

      public RemindAddHourDialog(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_add__hour, null, false);
        initWindow(context);
        setContentView(view);
        findViewById(R.id.got_it).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        leave_time = findViewById(R.id.leave_time);
          setCancelable(false);

          // Field initializers run before the constructor body, so handler and timer are already
          // set here even though they are declared further down. The first tick is queued on the
          // handler, not run inline.
          handler.post(timer);
    }
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the dialog, and
     * every tick runs there.
     */
    private final Handler handler = new Handler();

      Runnable  timer =new Runnable() {
          @Override
          public void run() {
              try {
                  SysConfig config = DbUtils.getConfig();
                  long now = System.currentTimeMillis();
                  long remaining = config.getExpireTime() - now;
                  // A past expire time is clamped to zero, so the display reads 00:00:00 and the
                  // repost check below ends the loop.
                  long second = remaining < 0 ? 0 : remaining;
                  second = second / 1000;
                  int hours = (int) (second / 3600);
                  int seconds = (int) ((second % 60));
                  // Example: with 3725 s left, hours is 1, seconds is 5, and minutes is (3720 %
                  // 3600) / 60 = 2, so the text is 01:02:05. Hours are not wrapped at 24.
                  int minutes = (int) ((second - seconds) % 3600) / 60;
                  String hours_s = hours < 10 ? "0" + hours : String.valueOf(hours);
                  String minutes_s = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
                  String seconds_s = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
                  String showText = hours_s + ":" + minutes_s + ":" +seconds_s;
                  leave_time.setText(showText);
                  // The next tick is posted only while the dialog is visible and time remains, so
                  // dismissing the dialog or reaching zero ends the chain.
                  if(isShowing()&&second>0){
                      handler.postDelayed(this,1000);
                  }
              }catch (Exception e){
                  e.printStackTrace();
              }
          }
      };

    @Override
    public void onClick(View v) {
          super.onClick(v);
          int id = v.getId();
          // Close only dismisses, unless cy_8 is 1. In that case ad slot 7 is loaded, and the log
          // uses the same index 7, with 1 sent on load and 2 after the ad is shown.
          if(id==R.id.close){
              dismiss();
              SysConfig config = DbUtils.getConfig();
              if(config.getCy_8()==1){
                  showLoading();
                  new Pop((Activity) context, false, new AdListener(){
                      @Override
                      public void loaded(Pop pop) {
                          super.loaded(pop);
                          // The loading dialog is closed first, so it goes away even when no ad
                          // came back.
                          closeLoading();
                          try{
                              if(config.getIsLogs()==1){
                                  VPNUtils.SubmitAdData(context,"chaping_8", AppUtils.indexList(AppUtils.jsonArray2List(config.getAdmob_pops()),7),1);
                              }
                          }catch (Exception e){
                              e.printStackTrace();
                          }

                          // pop may be null here; the load log above has already been sent either
                          // way.
                          if(pop!=null){
                              pop.show();

                              try{
                                  if(config.getIsLogs()==1){
                                      VPNUtils.SubmitAdData(context,"chaping_8", AppUtils.indexList(AppUtils.jsonArray2List(config.getAdmob_pops()),7),2);
                                  }
                              }catch (Exception e){
                                  e.printStackTrace();
                              }

                          }
                      }

                  }).load(7);

              }
          }else if(id==R.id.got_it){
              // Got it: when cy_9 is 1, the hour is added inside the ad callback. Otherwise it is
              // added at once to the config read on the next line.
              dismiss();
              SysConfig config = DbUtils.getConfig();
              if (config.getCy_9() == 1) {
                  showLoading();

                  new Pop((Activity) context, new AdListener() {
                      @Override
                      public void loaded(Pop pop) {
                          super.loaded(pop);
                          closeLoading();

                          try {
                              SysConfig config =DbUtils.getConfig();
                              if(config.getIsLogs()==1){
                                  VPNUtils.SubmitAdData(context,"chaping_9", AppUtils.indexList(AppUtils.jsonArray2List(config.getAdmob_pops()),8),1);
                              }
                          }catch (Exception e){
                              e.printStackTrace();
                          }

                          if(pop!=null){

                              try{
                                  SysConfig config1 =DbUtils.getConfig();
                                  if(config1.getIsLogs()==1){
                                      VPNUtils.SubmitAdData(context,"chaping_9", AppUtils.indexList(AppUtils.jsonArray2List(config1.getAdmob_pops()),8),2);
                                  }
                              }catch (Exception e){
                                  e.printStackTrace();
                              }

                          }


                          // The config is re-read here, so the hour is added to the latest stored
                          // expire time. This runs even when pop is null.
                          SysConfig config = DbUtils.getConfig();
                          // One hour is 1000 * 60 * 60 = 3,600,000 ms. The L suffix makes the
                          // product a long before it is added to the expire time.
                          config.setExpireTime(config.getExpireTime() + 1000 * 60 * 60L);
                          DbUtils.updateSystemConfig(config);

                      }
                  }).load(8);
              }else{
                  config.setExpireTime(config.getExpireTime() + 1000 * 60 * 60L);
                  DbUtils.updateSystemConfig(config);
              }
          }
    }
}
