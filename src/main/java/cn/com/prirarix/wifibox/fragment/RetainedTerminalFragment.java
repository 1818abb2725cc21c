/*
 * Holds a terminal session and its view in a fragment whose instance is retained, so the host
 * activity can store them here before a configuration change and read them back afterward. It only
 * keeps the references it is given, and each getter returns null until its setter has been called.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Fragment;
import android.os.Bundle;

import cn.com.prirarix.wifibox.terminal.TerminalSession;
import cn.com.prirarix.wifibox.terminal.TerminalView;

public class RetainedTerminalFragment extends Fragment {
    /** Hold a reference to the current terminalSession and TerminalView */
    private TerminalSession terminalSession;
    private TerminalView terminalview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //保留当前Fragment的实例在configuration变化后，避免托管Activity在设备方向发生变化时调用销毁方法。
        setRetainInstance(true);
    }

    public TerminalSession getTerminalSession() {
        return this.terminalSession;
    }

    public void setTerminalSession(TerminalSession terminalSession) {
        this.terminalSession = terminalSession;
    }

    public TerminalView getTerminalView() {
        return this.terminalview;
    }

    public void setTerminalView(TerminalView terminalview) {
        this.terminalview = terminalview;
    }

}
