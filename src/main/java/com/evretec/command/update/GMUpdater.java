package com.evretec.command.update;

import com.evretec.command.device.TerminalCommand;
import com.evretec.command.gmalgorithm.CmdStateSecret;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.smartposapi.terminal.TerminalManager;

import java.io.InputStream;

/** The GM algorithm library of the secure processor: downloaded as one of its files, then loaded by its GM module. */
public class GMUpdater {
    static final String GM_FILE = "GM";
    private static GMUpdater self;

    public static GMUpdater getInstance() {
        if (self == null) {
            self = new GMUpdater();
        }
        return self;
    }

    public void download(InputStream in, OnUpdateCallback callback) {
        TerminalCommand.getInstance().updateFile(GM_FILE, in, callback);
    }

    /** 1 while the secure processor is taking a download, else 0. */
    public int getDownloadMode() throws SDKException {
        return TerminalManager.getInstance().isOnUpdateK21() ? 1 : 0;
    }

    /** Has the GM module load the library downloaded: 0 when it answers. */
    public int updateGM() throws SDKException {
        CmdStateSecret.getInstance().init();
        return 0;
    }
}
