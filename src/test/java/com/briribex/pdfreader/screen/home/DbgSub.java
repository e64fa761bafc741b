package com.briribex.pdfreader.screen.home;
public class DbgSub {
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void on(com.briribex.pdfreader.utils.eventbus.MessageEvent e) { System.out.println("DBG event " + e.getTag() + " " + e.getEvent()); }
}
