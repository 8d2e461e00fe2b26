/*
 * Background thread that moves the time held in IApp forward by one second each second.
 */
package com.norbelia.mall.manager;

import com.norbelia.mall.IApp;

public class TimeScheduleListener extends Thread {
  long currMinus;

  @Override
  public void run() {
    // Checks every 500 ms until IApp holds a positive time; once ticking starts, only isCancel
    // ends the thread.
    while (!IApp.getInstance().isCancel) {
      if (IApp.getInstance().getCurrMinus() > 0) { //后台传来时间了,开始倒计时
        while (!IApp.getInstance().isCancel) {
          currMinus = IApp.getInstance().getCurrMinus(); //拿到服务器时间
          // Each tick rereads the value, so a new server time set elsewhere is picked up on the
          // next tick.
          currMinus += 1000; //加1秒
          IApp.getInstance().setCurrMinus(currMinus);
          try {
            sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      } else {
        try {
          sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
